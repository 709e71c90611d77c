/*
 * Three plain loading states, LOADING, SUCCESS and FAIL, without attached codes.
 */
package com.calterex.braecowaiter.Enums;

public enum MenuState {
    LOADING, SUCCESS, FAIL
}
