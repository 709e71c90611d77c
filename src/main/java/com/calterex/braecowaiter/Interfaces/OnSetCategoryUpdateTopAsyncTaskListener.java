/*
 * Argument-free success and signOut callbacks, and fail with an error message string.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnSetCategoryUpdateTopAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
