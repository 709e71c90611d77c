/*
 * Declares an empty model class with no fields or behaviour.
 */
package com.calterex.braecowaiter.Model;

public class Takeaway {
}
