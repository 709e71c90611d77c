package com.calterex.braecowaiter.UIs;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public class MySlideOutDownAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        // Moves the view down by what lies between its top and the parent's bottom edge.
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "translationY", 0, ((View) target.getParent()).getHeight() - target.getTop())
        );
    }
}
