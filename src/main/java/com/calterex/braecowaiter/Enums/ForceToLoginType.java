/*
 * Reasons for forcing a return to login, each with numeric code v.
 */
package com.calterex.braecowaiter.Enums;

public enum ForceToLoginType {
    NONE(0), F_401(1), F_DUPLICATE_USER(2);

    public int v;

    ForceToLoginType(int code) {
        this.v = code;
    }
}
