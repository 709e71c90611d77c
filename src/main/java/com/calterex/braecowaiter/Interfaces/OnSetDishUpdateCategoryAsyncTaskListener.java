/*
 * Three void callbacks, where only fail carries a String error message.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnSetDishUpdateCategoryAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
