/*
 * Scales ViewPager pages down as they move away from the centre, from full size at position 0 to
 * MIN_SCALE at one page away or farther.
 */
package com.calterex.braecowaiter.UIs;

import android.support.v4.view.ViewPager;
import android.view.View;

public class StatisticTransformer implements ViewPager.PageTransformer {

    private static float MIN_SCALE = 0.80f;
    /**
     * With MIN_ALPHA at 1, every alpha formula below yields 1, so pages never fade.
     */
    private static float MIN_ALPHA = 1f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
            view.setAlpha(MIN_ALPHA);
        } else if (position <= 0) { // [-1,0]
            view.setAlpha(MIN_ALPHA + (1 + position) * (1 - MIN_ALPHA));
            // The scale is linear in position: at -0.5 it is 0.8 + 0.2 × 0.5 = 0.9, and at -1 it
            // is 0.8.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 + position);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else if (position <= 1) { // (0,1]
            view.setAlpha(MIN_ALPHA + (1 - position) * (1 - MIN_ALPHA));
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
            view.setAlpha(MIN_ALPHA);
        }
    }

}
