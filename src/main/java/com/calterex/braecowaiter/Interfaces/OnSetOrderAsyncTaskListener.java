/*
 * Success passes a String out_trade_no together with a PayType, fail passes error text, and
 * signOut takes nothing.
 */
package com.calterex.braecowaiter.Interfaces;

import com.calterex.braecowaiter.Enums.PayType;

public interface OnSetOrderAsyncTaskListener {
    void success(String out_trade_no, PayType payType);

    void fail(String errmsg);

    void signOut();
}
