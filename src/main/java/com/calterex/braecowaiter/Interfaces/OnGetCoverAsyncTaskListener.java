/*
 * Success carries a boolean status, fail carries error text, and signOut takes nothing.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnGetCoverAsyncTaskListener {
    void success(boolean status);

    void fail(String errmsg);

    void signOut();
}
