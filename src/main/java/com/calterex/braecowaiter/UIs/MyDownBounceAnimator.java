package com.calterex.braecowaiter.UIs;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public class MyDownBounceAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        // The mirror of MyUpBounceAnimator: the view starts 30 px down and settles at 0.
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "translationY", 30, 0, 15, 0, 5, 0)
        );
    }
}
