/*
 * Success yields a String url, progress reports an int, fail gives error text, and signOut stands
 * alone.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnSetPictureAsyncTaskListener {
    void success(String url);

    void fail(String errmsg);

    void progress(int progress);

    void signOut();
}
