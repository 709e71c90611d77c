package com.calterex.braecowaiter.UIs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A full-height list whose rows take no touches, so a tap reaches the card that holds it.
 */
public class UnClickableExpandedListView extends ExpandedListView {

    public UnClickableExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
        setFocusable(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
