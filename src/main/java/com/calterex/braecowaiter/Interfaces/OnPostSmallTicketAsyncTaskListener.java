/*
 * Three void callbacks; only fail passes data, as an error message string.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnPostSmallTicketAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
