/*
 * Maps statistics period strings to constants and to Chinese settlement labels, keeping the raw
 * code in v.
 */
package com.calterex.braecowaiter.Enums;

public enum StatisticType {
    YEAR("year"),
    MONTH("month"),
    DAY("day"),
    WEEK("week");

    public String v;

    StatisticType(String code) {
        this.v = code;
    }

    /**
     * Anything other than the four codes becomes DAY; for example, value("quarter") is DAY, and a
     * null argument throws NullPointerException.
     */
    public static StatisticType value(String string) {
        switch (string) {
            case "year":
                return StatisticType.YEAR;
            case "month":
                return StatisticType.MONTH;
            case "day":
                return StatisticType.DAY;
            case "week":
                return StatisticType.WEEK;
            default:
                return StatisticType.DAY;
        }
    }

    @Override
    public String toString() {
        // The default branch matches the DAY fallback used by value().
        switch (v) {
            case "year":
                return "年结";
            case "month":
                return "月结";
            case "day":
                return "日结";
            case "week":
                return "周结";
            default:
                return "日结";
        }
    }

}
