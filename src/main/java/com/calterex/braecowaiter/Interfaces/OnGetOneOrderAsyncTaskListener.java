/*
 * Success hands over an Order object, fail passes error text, and signOut stands apart.
 */
package com.calterex.braecowaiter.Interfaces;

import com.calterex.braecowaiter.Model.Order;

public interface OnGetOneOrderAsyncTaskListener {
    void success(Order order);

    void fail(String errmsg);

    void signOut();
}
