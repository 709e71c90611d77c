/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves. A plain view that draws the slices it is given, from the top clockwise, without a hole,
 * slice text or values; the tapped (or highlighted) slice moves out and shows the marker view.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Draws the slices in entry order, moves a highlighted slice out along its middle angle, and then
 * draws that slice's marker on top.
 */
public class PieChart extends Chart {
    private PieData data;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This setter and the next two ignore their argument. In the library they draw a centre hole,
     * write the x labels on the slices and show values as percentages.
     */
    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setDrawSliceText(boolean enabled) {
    }

    public void setUsePercentValues(boolean enabled) {
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /** No selection listener exists here, so callListener changes nothing. */
    public void highlightValue(Highlight highlight, boolean callListener) {
        highlightValue(highlight);
    }

    private float total() {
        float total = 0;
        for (Entry e : data.getDataSet().getEntries()) total += e.getVal();
        return total;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f - dp(data.getDataSet().getSelectionShift()) - dp(4);
    }

    @Override protected void onDraw(Canvas canvas) {
        if (data == null || total() <= 0) {
            drawNoData(canvas);
            return;
        }
        PieDataSet set = data.getDataSet();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        float start = -90;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntries().size(); i++) {
            Entry e = set.getEntries().get(i);
            float sweep = 360f * e.getVal() / total() * phaseY;
            double mid = Math.toRadians(start + sweep / 2);
            float shift = highlighted(i) ? dp(set.getSelectionShift()) : 0;
            float x = cx + (float) Math.cos(mid) * shift;
            float y = cy + (float) Math.sin(mid) * shift;
            paint.setColor(set.getColor(i));
            canvas.drawArc(new RectF(x - r, y - r, x + r, y + r), start, sweep, true, paint);
            start += sweep;
        }
        start = -90;
        for (int i = 0; i < set.getEntries().size(); i++) {
            Entry e = set.getEntries().get(i);
            float sweep = 360f * e.getVal() / total() * phaseY;
            if (highlighted(i)) {
                double mid = Math.toRadians(start + sweep / 2);
                drawMarker(canvas, e, cx + (float) Math.cos(mid) * r * 0.6f, cy + (float) Math.sin(mid) * r * 0.6f);
            }
            start += sweep;
        }
    }

    private boolean highlighted(int index) {
        return highlight != null && highlight.getXIndex() == index;
    }

    /** The slice under the tap, or null outside the pie. */
    @Override protected Highlight highlightAt(float x, float y) {
        if (data == null || total() <= 0) return null;
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        if (Math.hypot(dx, dy) > radius()) return null;
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        float start = 0;
        for (int i = 0; i < data.getDataSet().getEntries().size(); i++) {
            start += 360f * data.getDataSet().getEntries().get(i).getVal() / total();
            if (angle < start) return new Highlight(i, 0);
        }
        return null;
    }
}
