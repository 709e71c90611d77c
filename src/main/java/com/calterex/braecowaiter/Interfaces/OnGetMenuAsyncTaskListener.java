/*
 * Argument-free success and signOut callbacks; only fail receives a String error message.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnGetMenuAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
