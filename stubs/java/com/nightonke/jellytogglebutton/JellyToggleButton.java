/*
 * Stand-in for the JellyToggleButton library (com.nightonke.jellytogglebutton), which no registry
 * here serves. Only the members the app calls: a plain switch that rests LEFT (off) or RIGHT (on),
 * drawn as a rounded track with a round thumb, without the jelly animation.
 */
package com.nightonke.jellytogglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class JellyToggleButton extends CompoundButton {

    private static final int TRACK_OFF = 0xFFBDBDBD;
    private static final int TRACK_ON = 0xFFFFB300;
    private static final int THUMB = 0xFFFFFFFF;

    private OnStateChangeListener onStateChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public JellyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /**
     * Jumps to the state; the listener hears it only when callListener is true.
     */
    public void setCheckedImmediately(boolean checked, boolean callListener) {
        setChecked(checked);
        invalidate();
        if (callListener && onStateChangeListener != null) {
            onStateChangeListener.onStateChange(checked ? 1 : 0, checked ? State.RIGHT : State.LEFT, this);
        }
    }

    /**
     * Flips the state; the listener hears the resulting state when callListener is true.
     */
    public void toggle(boolean callListener) {
        setCheckedImmediately(!isChecked(), callListener);
    }

    /**
     * A tap on the switch itself flips it and tells the listener, as a tap on its row does.
     */
    @Override
    public void toggle() {
        toggle(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(48 * density), widthMeasureSpec),
                resolveSize(Math.round(28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = Math.min(getHeight(), getWidth() / 2f);
        float top = (getHeight() - h) / 2f;
        float left = getWidth() - 2 * h;
        track.set(left, top, getWidth(), top + h);
        paint.setColor(isChecked() ? TRACK_ON : TRACK_OFF);
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(THUMB);
        canvas.drawCircle(isChecked() ? getWidth() - h / 2 : left + h / 2, top + h / 2, h / 2 - h / 8, paint);
    }

    public interface OnStateChangeListener {
        void onStateChange(float process, State state, JellyToggleButton jtb);
    }
}
