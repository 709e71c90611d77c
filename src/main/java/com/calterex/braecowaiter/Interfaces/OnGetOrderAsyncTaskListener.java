/*
 * Success reports an int named orderNum, fail reports error text, and signOut takes nothing.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnGetOrderAsyncTaskListener {
    void success(int orderNum);

    void fail(String errmsg);

    void signOut();
}
