/*
 * Maps meal kind strings to constants and supplies a Chinese name and an optional explanatory text
 * for each. SUM's code is combo_sum and STATIC's code is combo_static, and because toString() is
 * not overridden, printing a constant gives its name rather than its code.
 */
package com.calterex.braecowaiter.Enums;

public enum MealType {
    NONE("none"),
    NORMAL("normal"),
    SUM("combo_sum"),
    STATIC("combo_static");

    String code;

    MealType(String code) {
        this.code = code;
    }

    /**
     * Unknown codes give NONE; a null code throws NullPointerException.
     */
    public static MealType value(String code) {
        switch (code) {
            case "none":
                return MealType.NONE;
            case "normal":
                return MealType.NORMAL;
            case "combo_sum":
                return MealType.SUM;
            case "combo_static":
                return MealType.STATIC;
            default:
                return MealType.NONE;
        }
    }

    public String getName() {
        switch (code) {
            case "none":
                return "尚未选定";
            case "normal":
                return "单品";
            case "combo_sum":
                return "混合计算型";
            case "combo_static":
                return "总价计算型";
            default:
                return "尚未选定";
        }
    }

    /**
     * Returns null for NONE, NORMAL and unknown codes, so callers must check the result before
     * showing it.
     */
    public String getDetail() {
        switch (code) {
            case "none":
                return null;
            case "normal":
                return null;
            case "combo_sum":
                return "根据选择的子项组类型来进行加和计算";
            case "combo_static":
                return "套餐基础价格和子项组餐品的属性价格进行加和计算";
            default:
                return null;
        }
    }

}
