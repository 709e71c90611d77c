/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves. What both charts share: the no-data text, the tapped value (highlight) with its marker
 * view, and the grow-in animation. A plain view that draws its data simply.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class Chart extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private String noDataText = "";
    private MarkerView markerView;
    private boolean drawMarkerViews = true;
    protected Highlight highlight;
    /** 0..1 while animateY runs: how far values have grown. */
    protected float phaseY = 1f;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(dp(11));
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** The description is never drawn; the app passes "". */
    public void setDescription(String description) {
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawMarkerViews(boolean enabled) {
        drawMarkerViews = enabled;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    /** Marks the value at h (null clears it); the marker view shows it. */
    public void highlightValue(Highlight h) {
        highlight = h;
        invalidate();
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** The highlight a tap at (x, y) selects, or null. */
    protected abstract Highlight highlightAt(float x, float y);

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            highlightValue(highlightAt(event.getX(), event.getY()));
        }
        return true;
    }

    protected void drawNoData(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
    }

    /** Fills the marker view for e and draws it at the point (x, y), moved by its offsets. */
    protected void drawMarker(Canvas canvas, Entry e, float x, float y) {
        if (markerView == null || !drawMarkerViews) {
            return;
        }
        markerView.refreshContent(e, highlight);
        markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        float left = x + markerView.getXOffset(x);
        float top = y + markerView.getYOffset(y);
        canvas.save();
        canvas.translate(left, top);
        markerView.draw(canvas);
        canvas.restore();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
