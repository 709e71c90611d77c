/*
 * Success delivers a LevelType, fail delivers error text, and signOut takes no arguments.
 */
package com.calterex.braecowaiter.Interfaces;

import com.calterex.braecowaiter.Enums.LevelType;

public interface OnSetVipExpAsyncTaskListener {
    void success(LevelType levelType);

    void fail(String errmsg);

    void signOut();
}
