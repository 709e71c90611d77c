/*
 * Success passes back an int id, fail passes error text, and signOut takes nothing.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnSetGroupPropertyUpdateAsyncTaskListener {
    void success(int id);

    void fail(String errmsg);

    void signOut();
}
