/*
 * Two plain category modes, ALL_SET and ONLINE, carrying no codes.
 */
package com.calterex.braecowaiter.Enums;

public enum CategoryType {
    ALL_SET, ONLINE
}
