/*
 * Maps discount-type strings to constants, giving the wire code through toString() and a Chinese
 * display name through getName(). Because toString() returns the same code that value() parses,
 * DCType.value(t.toString()) gives back t for every constant.
 */
package com.calterex.braecowaiter.Enums;

public enum DCType {
    NONE("none"),
    HALF("half"),
    DISCOUNT("discount"),
    SALE("sale"),
    LIMIT("limit"),
    COMBO_ONLY("combo_only");

    String code;

    DCType(String code) {
        this.code = code;
    }

    /**
     * Unknown codes fall back to NONE, so value("bogus") is NONE; a null code throws
     * NullPointerException from the String switch.
     */
    public static DCType value(String code) {
        switch (code) {
            case "none":
                return DCType.NONE;
            case "half":
                return DCType.HALF;
            case "discount":
                return DCType.DISCOUNT;
            case "sale":
                return DCType.SALE;
            case "limit":
                return DCType.LIMIT;
            case "combo_only":
                return DCType.COMBO_ONLY;
            default:
                return DCType.NONE;
        }
    }

    public String getName() {
        switch (code) {
            case "none":
                return "无";
            case "half":
                return "第二份半价";
            case "discount":
                return "折扣优惠";
            case "sale":
                return "减价优惠";
            case "limit":
                return "限量销售";
            case "combo_only":
                return "仅在套餐中出现";
            default:
                return "无";
        }
    }

    @Override
    public String toString() {
        return code;
    }

}
