/*
 * Outcome callbacks for the accept request: success, sign-out, or failure text.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnPostOrderAcceptAsyncTaskListener {

    void success();

    void signOut();

    void fail(String message);

}
