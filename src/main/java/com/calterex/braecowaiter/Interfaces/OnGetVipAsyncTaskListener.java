/*
 * Argument-free success and signOut callbacks; fail receives a String error message.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnGetVipAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
