/*
 * Three void callbacks; only fail receives an argument, a String error message.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnSetGroupPropertyDeleteAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
