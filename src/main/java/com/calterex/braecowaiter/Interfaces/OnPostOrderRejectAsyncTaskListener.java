/*
 * Outcome callbacks for the reject request: success, sign-out, or failure text.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnPostOrderRejectAsyncTaskListener {

    void success();

    void signOut();

    void fail(String message);

}
