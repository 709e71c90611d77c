/*
 * Declares an empty class that has no fields or methods.
 */
package com.calterex.braecowaiter.UIs;

public class InterpolatorFactory {
}
