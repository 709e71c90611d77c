package com.calterex.braecowaiter.UIs;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public class MySlideInDownAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        // The reverse of MySlideOutUpAnimator: from just above the parent's top edge down to 0.
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "translationY", -target.getBottom(), 0)
        );
    }
}
