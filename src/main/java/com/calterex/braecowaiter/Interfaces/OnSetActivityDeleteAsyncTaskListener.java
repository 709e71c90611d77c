/*
 * Success and signOut take nothing, while fail receives the error message text.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnSetActivityDeleteAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
