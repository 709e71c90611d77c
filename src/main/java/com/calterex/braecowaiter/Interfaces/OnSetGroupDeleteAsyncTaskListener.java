/*
 * Success and signOut carry no data; fail delivers the error message string.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnSetGroupDeleteAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
