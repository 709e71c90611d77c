/*
 * Two plain constants, IN_SHOP and IN_ACTIVITY, with no codes or behavior.
 */
package com.calterex.braecowaiter.Enums;

public enum GetCoverType {
    IN_SHOP,
    IN_ACTIVITY
}
