/*
 * Folds and unfolds its content by animating its layout height. The shown flag is set when a
 * change starts, so isShow reports the target state even mid-animation. The single animator field
 * lets each new change cancel the previous one. After a show finishes, the height returns to
 * WRAP_CONTENT so later content changes still resize the view.
 */
package com.calterex.braecowaiter.UIs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A container that folds its content away and unfolds it again, animating its height; the
 * "Immediately" variants jump to the end state. It starts unfolded.
 */
public class ExpandableLayout extends FrameLayout {

    private static final long DURATION = 300;

    private boolean shown = true;
    private ValueAnimator animator;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        // Measures against the parent's current width with unbounded height to learn the full
        // content height, even while collapsed or gone.
        measure(MeasureSpec.makeMeasureSpec(((View) getParent()).getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        animateHeight(0, getMeasuredHeight(), true);
    }

    public void hide() {
        animateHeight(getHeight(), 0, false);
    }

    public void showImmediately() {
        cancel();
        shown = true;
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setVisibility(VISIBLE);
    }

    public void hideImmediately() {
        cancel();
        shown = false;
        setVisibility(GONE);
    }

    public boolean isShow() {
        return shown;
    }

    public boolean isHide() {
        return !shown;
    }

    public boolean isAnimationRunning() {
        return animator != null && animator.isRunning();
    }

    private void animateHeight(int from, int to, final boolean show) {
        // Cancelling a running animator also runs its end listener, which may set GONE or
        // WRAP_CONTENT; the height and visibility set next override that.
        cancel();
        shown = show;
        setHeight(from);
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofInt(from, to).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (show) {
                    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    setVisibility(GONE);
                }
            }
        });
        animator.start();
    }

    private void cancel() {
        if (animator != null) animator.cancel();
        // Cleared so that isAnimationRunning turns false at once.
        animator = null;
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Before the view has layout params this does nothing, so the height stays as it is.
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }
}
