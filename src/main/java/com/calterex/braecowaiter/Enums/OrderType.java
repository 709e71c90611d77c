/*
 * Converts order type strings to constants and back to Chinese labels, keeping the raw code in the
 * public field v.
 */
package com.calterex.braecowaiter.Enums;

public enum OrderType {
    ALL("all"), EATIN("eatin"), MEMBERSHIP("membership"), TAKEOUT("takeout"), TAKEAWAY("takeaway");

    public String v;

    OrderType(String code) {
        this.v = code;
    }

    /**
     * Unrecognized codes fall back to EATIN rather than ALL; for example, value("delivery") is
     * EATIN, and a null code throws NullPointerException.
     */
    public static OrderType value(String code) {
        switch (code) {
            case "all":
                return OrderType.ALL;
            case "eatin":
                return OrderType.EATIN;
            case "membership":
                return OrderType.MEMBERSHIP;
            case "takeout":
                return OrderType.TAKEOUT;
            case "takeaway":
                return OrderType.TAKEAWAY;
            default:
                return OrderType.EATIN;
        }
    }

    @Override
    public String toString() {
        // The default branch repeats the EATIN label, matching the fallback in value().
        switch (v) {
            case "all":
                return "所有";
            case "eatin":
                return "堂食";
            case "membership":
                return "充值";
            case "takeout":
                return "外带";
            case "takeaway":
                return "外卖";
            default:
                return "堂食";
        }
    }
}
