/*
 * Sorts clicks into single and double: a click within 300 ms of the previous one calls
 * onDoubleClick, and any other calls onSingleClick. Every click updates the stored time, so three
 * clicks 250 ms apart give single, double, double.
 */
package com.calterex.braecowaiter.UIs;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

    private static final long DOUBLE_CLICK_TIME_DELTA = 300;

    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            onDoubleClick(v);
        } else {
            onSingleClick(v);
        }
        lastClickTime = clickTime;
    }

    public abstract void onSingleClick(View v);

    public abstract void onDoubleClick(View v);

}
