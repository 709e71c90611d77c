/*
 * Stand-in for the MultiViewPager library (com.pixplicity.multiviewpager), which no registry here
 * serves: a ViewPager. Only the members the app calls.
 */
package com.pixplicity.multiviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MultiViewPager extends ViewPager {

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
