/*
 * Success delivers four values: an int actionRefundTotalAmount, a double balance, an int points
 * count and a LevelType; fail gives error text.
 */
package com.calterex.braecowaiter.Interfaces;

import com.calterex.braecowaiter.Enums.LevelType;

public interface OnSetVipBalanceAsyncTaskListener {
    void success(int actionRefundTotalAmount, double vipNewBalance, int vipNewPoints, LevelType vipNewLevelType);

    void fail(String errmsg);

    void signOut();
}
