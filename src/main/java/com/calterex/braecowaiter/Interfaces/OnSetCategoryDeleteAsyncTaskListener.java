/*
 * Argument-free success and signOut callbacks, with fail reporting an error string.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnSetCategoryDeleteAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
