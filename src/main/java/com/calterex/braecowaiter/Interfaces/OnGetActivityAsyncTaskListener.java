/*
 * Argument-free success and signOut callbacks, plus fail with an error string.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnGetActivityAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
