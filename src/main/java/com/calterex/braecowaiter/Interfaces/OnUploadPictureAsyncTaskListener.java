/*
 * Success yields a String url, progress reports an int, and fail gives error text; there is no
 * signOut.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnUploadPictureAsyncTaskListener {
    void success(String url);

    void fail(String errmsg);

    void progress(int progress);
}
