/*
 * Success and signOut take nothing; fail carries error text; every method returns void.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnPostReprintAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
