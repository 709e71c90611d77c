package com.calterex.braecowaiter.UIs;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public class MySlideInUpAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        // The reverse of MySlideOutDownAnimator: from below the parent's bottom edge up to 0.
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "translationY", ((View) target.getParent()).getHeight() - target.getTop(), 0)
        );
    }
}
