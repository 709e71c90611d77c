/*
 * Success returns an int id, fail carries error text, and signOut has no arguments.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnSetCategoryAddAsyncTaskListener {
    void success(int id);

    void fail(String errmsg);

    void signOut();
}
