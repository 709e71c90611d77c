/*
 * Moves the target up from its place by its bottom coordinate, so its bottom edge ends level with
 * its parent's top edge.
 */
package com.calterex.braecowaiter.UIs;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public class MySlideOutUpAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "translationY", 0, -target.getBottom())
        );
    }
}
