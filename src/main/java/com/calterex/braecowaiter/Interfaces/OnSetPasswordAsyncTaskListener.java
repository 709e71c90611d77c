/*
 * Success and signOut take nothing; fail receives the error message text.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnSetPasswordAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
