/*
 * Maps integer payment-state codes to constants and back to a Chinese label and an Android
 * drawable resource id. Each constant stores its code, and both output methods switch on that
 * stored code, so value(code) followed by toString() or toDrawableResource() yields the label and
 * badge for that code.
 */
package com.calterex.braecowaiter.Enums;

import com.calterex.braecowaiter.R;

public enum  ChangeType {

    CASH(0), ONLINE(-1), FROM_WAITER(-2), WAIT_FOR_ALIPAY(-3);

    int code;

    ChangeType(int code){
        this.code = code;
    }

    /**
     * Any code outside 0, -1, -2 and -3 falls back to CASH; for example, value(5) returns CASH.
     */
    public static ChangeType value(int code) {
        switch (code) {
            case -1:
                return ChangeType.ONLINE;
            case -2:
                return ChangeType.FROM_WAITER;
            case -3:
                return ChangeType.WAIT_FOR_ALIPAY;
            case 0:
                return ChangeType.CASH;
            default:
                return ChangeType.CASH;
        }
    }

    @Override
    public String toString() {
        switch (code) {
            case -1:
                return "已在线支付";
            case -2:
                return "服务员下单";
            case -3:
                return "等待支付宝付款";
            case 0:
                return "现金支付";
            default:
                return "现金支付";
        }
    }

    public int toDrawableResource() {
        switch (code) {
            case -1:
                return R.drawable.shape_online_pay;
            case -2:
                return R.drawable.shape_waiter_pay;
            case -3:
                return R.drawable.shape_alipay;
            case 0:
                return R.drawable.shape_cash_pay;
            default:
                return R.drawable.shape_cash_pay;
        }
    }

}
