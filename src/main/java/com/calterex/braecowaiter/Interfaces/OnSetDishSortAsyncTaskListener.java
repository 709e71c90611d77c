/*
 * Argument-free success and signOut callbacks; fail receives one String error message.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnSetDishSortAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
