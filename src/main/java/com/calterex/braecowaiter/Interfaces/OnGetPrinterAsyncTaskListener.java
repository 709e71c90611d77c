/*
 * Unlike most sibling listeners, fail takes no message; success and signOut are also
 * argument-free.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnGetPrinterAsyncTaskListener {
    void success();

    void fail();

    void signOut();
}
