/*
 * Outcome callbacks for the execute request: success, sign-out, or failure text.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnPostOrderExecuteAsyncTaskListener {

    void success();

    void signOut();

    void fail(String message);

}
