/*
 * Three void callbacks; only fail carries data, an error message string.
 */
package com.calterex.braecowaiter.Interfaces;

public interface OnGet401AsyncTaskListener {
    void success();
    void fail(String errmsg);
    void signOut();
}
