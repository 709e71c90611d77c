/*
 * A single callback receiving an Android Context and an int position, with no failure path.
 */
package com.calterex.braecowaiter.Interfaces;

import android.content.Context;

public interface OnReadyForSetCartAsyncTaskListener {
    void success(Context context, int position);
}
