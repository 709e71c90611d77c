/*
 * Success and signOut carry nothing; fail carries the error message as a String.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnSetDishDisableAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
