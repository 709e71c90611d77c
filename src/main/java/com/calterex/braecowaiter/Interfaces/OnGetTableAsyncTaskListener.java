/*
 * Argument-free success and signOut callbacks, and fail with an error string.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnGetTableAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
