/*
 * Three void callbacks; fail is the only one that receives an argument, a String.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnSetDishCopyCategoryAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
