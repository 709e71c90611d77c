/*
 * Three void callbacks, where only fail carries data: the error message.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnSetCategorySortAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
