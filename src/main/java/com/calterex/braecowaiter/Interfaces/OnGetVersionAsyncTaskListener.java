package com.calterex.braecowaiter.Interfaces;

/**
 * Version outcomes: canUpdate or mustUpdate with a URL, alreadyLatest, or fail without arguments.
 */
public interface OnGetVersionAsyncTaskListener {
    void canUpdate(String url);

    void mustUpdate(String url);

    void alreadyLatest();

    void fail();
}
