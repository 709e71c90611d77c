/*
 * Three plain result states, NONE, SUCCESSFULLY and NEED_REFRESH, with no attached codes.
 */
package com.calterex.braecowaiter.Enums;

public enum GiveOrderState {
    NONE, SUCCESSFULLY, NEED_REFRESH
}
