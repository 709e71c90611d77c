/*
 * Parses group-type strings into constants. There is no reverse conversion, so toString() gives
 * the constant name, such as STATIC_COMBO, not its code.
 */
package com.calterex.braecowaiter.Enums;

public enum GroupType {
    NONE("none"),
    PROPERTY("property"),
    STATIC_COMBO("static_combo"),
    DISCOUNT_COMBO("discount_combo");

    String code;

    GroupType(String code) {
        this.code = code;
    }

    public static GroupType value(String code) {
        // "none" has no case here and reaches the default branch along with any unknown code.
        switch (code) {
            case "property":
                return GroupType.PROPERTY;
            case "static_combo":
                return GroupType.STATIC_COMBO;
            case "discount_combo":
                return GroupType.DISCOUNT_COMBO;
            default:
                return GroupType.NONE;
        }
    }

}
