/*
 * Three void callbacks: success, fail with an error message, and signOut without arguments.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnGetVipLadderAsyncTaskListener {
    void success();

    void fail(String errmsg);

    void signOut();
}
