/*
 * A single argument-free success callback; it declares no fail or signOut method.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnReadyForSetInCartAsyncTaskListener {
    void success();
}
