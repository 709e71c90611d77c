/*
 * Success delivers a JSONObject result, fail gives error text, and signOut takes no arguments.
 */
package com.calterex.braecowaiter.Interfaces;

import org.json.JSONObject;

public interface OnGetGoodsAsyncTaskListener {
    void success(JSONObject result);

    void fail(String errmsg);

    void signOut();
}
