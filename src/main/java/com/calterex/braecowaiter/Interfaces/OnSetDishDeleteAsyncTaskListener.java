/*
 * Argument-free success and signOut callbacks, and fail with a String error message.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnSetDishDeleteAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
