/*
 * Converts payment channel strings to constants and renders each one as a Chinese label or an
 * Android drawable resource id. value(String) parses the raw code, toString() turns the stored
 * code back into a label, and toDrawableResource() picks a badge. Both output methods switch on
 * the field v rather than on the constant itself.
 */
package com.calterex.braecowaiter.Enums;

import com.calterex.braecowaiter.R;

public enum ChannelType {
    ALL("all"),                       // 所有类型
    CASH("cash"),                     // 现金
    PREPAYMENT("prepayment"),         // 会员余额
    WAITER("waiter"),                 // 服务员下单
    WX_PUB("wx_pub"),                 // 微信
    P2P_WX_PUB("p2p_wx_pub"),         // 微信P2P
    WX("wx"),                         // 微信
    ALIPAY_QR_F2F("alipay_qr_f2f"),   // 支付宝当面付款
    ALIPAY_WAP("alipay_wap"),         // 支付宝
    ALIPAY("alipay"),                 // 支付宝
    BFB_WAP("bfb_wap"),               // 百度钱包
    /**
     * Catch-all for unrecognized codes; its code is the empty string.
     */
    UNKNOWN("");

    /**
     * Raw channel code sent or received as text; it is public, so callers can read it directly
     * instead of calling toString().
     */
    public String v;

    ChannelType(String code) {
        this.v = code;
    }

    public static ChannelType value(String code) {
        // Matching is exact and case-sensitive, so "Cash" yields UNKNOWN; a null code makes the
        // String switch throw NullPointerException.
        switch (code) {
            case "all":
                return ChannelType.ALL;
            case "cash":
                return ChannelType.CASH;
            case "prepayment":
                return ChannelType.PREPAYMENT;
            case "waiter":
                return ChannelType.WAITER;
            case "wx_pub":
                return ChannelType.WX_PUB;
            case "p2p_wx_pub":
                return ChannelType.P2P_WX_PUB;
            case "wx":
                return ChannelType.WX;
            case "alipay_qr_f2f":
                return ChannelType.ALIPAY_QR_F2F;
            case "alipay_wap":
                return ChannelType.ALIPAY_WAP;
            case "alipay":
                return ChannelType.ALIPAY;
            case "bfb_wap":
                return ChannelType.BFB_WAP;
            default:
                return ChannelType.UNKNOWN;
        }
    }

    @Override
    public String toString() {
        switch (v) {
            case "all":
                return "所有类型";
            case "cash":
                return "现金";
            case "prepayment":
                return "会员余额";
            case "waiter":
                return "服务员下单";
            case "wx_pub":
                return "微信";
            case "p2p_wx_pub":
                return "微信P2P";
            case "wx":
                return "微信";
            case "alipay_qr_f2f":
                return "支付宝当面付款";
            case "alipay_wap":
                return "支付宝";
            case "alipay":
                return "支付宝";
            case "bfb_wap":
                return "百度钱包";
            // Reached for UNKNOWN, which returns its own empty code as the label.
            default:
                return v;
        }
    }

    public int toDrawableResource() {
        // Several channels share a badge: the three wx codes and bfb_wap use the online-pay shape,
        // the three alipay codes use the alipay shape, and cash and prepayment use the cash shape.
        switch (v) {
            case "cash":
                return R.drawable.shape_cash_pay;
            case "prepayment":
                return R.drawable.shape_cash_pay;
            case "waiter":
                return R.drawable.shape_waiter_pay;
            case "wx_pub":
                return R.drawable.shape_online_pay;
            case "p2p_wx_pub":
                return R.drawable.shape_online_pay;
            case "wx":
                return R.drawable.shape_online_pay;
            case "alipay_qr_f2f":
                return R.drawable.shape_alipay;
            case "alipay_wap":
                return R.drawable.shape_alipay;
            case "alipay":
                return R.drawable.shape_alipay;
            case "bfb_wap":
                return R.drawable.shape_online_pay;
            // ALL and UNKNOWN have no case here and land on the waiter badge.
            default:
                return R.drawable.shape_waiter_pay;
        }
    }
}
