/*
 * Stand-in for the MultiViewPager library (com.pixplicity.multiviewpager), which no registry here
 * serves: a ViewPager whose pages take the middle 70 % of its width, so the neighbouring pages
 * show 15 % on each side (the width of the statistics cards). Only the members the app calls.
 */
package com.pixplicity.multiviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MultiViewPager extends ViewPager {

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.15f);
        if (getPaddingLeft() != side || getPaddingRight() != side) {
            setPadding(side, getPaddingTop(), side, getPaddingBottom());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
