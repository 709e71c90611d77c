/*
 * Declares an empty Preorder model type with no fields or methods.
 */
package com.calterex.braecowaiter.Model;

public class Preorder {
}
