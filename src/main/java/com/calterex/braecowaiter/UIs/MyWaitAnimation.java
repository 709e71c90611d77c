/*
 * Makes the target visible and runs a translationY animation from 0 to 0, which keeps the view in
 * place for the animator's duration.
 */
package com.calterex.braecowaiter.UIs;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public class MyWaitAnimation extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        target.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "translationY", 0, 0);
        getAnimatorAgent().playTogether(
                objectAnimator
        );
    }
}
