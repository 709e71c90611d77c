/*
 * Picture targets, each carrying a numeric code v of 0, 1 or 2.
 */
package com.calterex.braecowaiter.Enums;

public enum SetPictureType {
    SHOP_PICTURE(0), MEAL_PICTURE(1), CATEGORY_PICTURE(2);

    public int v;

    SetPictureType(int code) {
        this.v = code;
    }
}
