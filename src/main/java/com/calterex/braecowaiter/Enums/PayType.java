package com.calterex.braecowaiter.Enums;

/**
 * How a placed order is to be paid, keyed by the server's code.
 */
public enum PayType {
    WAITER("waiter"), CASH("cash"), ONLINE("online");

    public String v;

    PayType(String code) {
        this.v = code;
    }

    /**
     * Unknown codes map to WAITER, the way a waiter's order is settled.
     */
    public static PayType value(String code) {
        for (PayType payType : values()) {
            if (payType.v.equals(code)) return payType;
        }
        return WAITER;
    }

    @Override
    public String toString() {
        switch (this) {
            case CASH:
                return "现金支付";
            case ONLINE:
                return "在线支付";
            default:
                return "服务员下单";
        }
    }
}
