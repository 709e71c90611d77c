/*
 * Drops the target from 30 pixels above its place, then bounces it up 15 and then 5 pixels,
 * returning to rest each time.
 */
package com.calterex.braecowaiter.UIs;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public class MyUpBounceAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "translationY", -30, 0, -15, 0, -5, 0)
        );
    }
}
