/*
 * Adds an argument-free empty outcome beside success, fail with error text, and signOut.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnGetStatisticAsyncTaskListener {
    void success();

    void empty();

    void fail(String errmsg);

    void signOut();
}
