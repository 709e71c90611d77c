/*
 * Success hands over a Vip object, fail passes error text, and signOut stands apart.
 */
package com.calterex.braecowaiter.Interfaces;

import com.calterex.braecowaiter.Model.Vip;

public interface OnGetOneVipAsyncTaskListener {
    void success(Vip vip);

    void fail(String errmsg);

    void signOut();
}
