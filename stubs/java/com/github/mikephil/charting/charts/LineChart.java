/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves. A plain view that draws the lines it is given: one point per x label, circles with
 * holes, the x labels at the bottom inside, the axis line, limit lines and the tapped point with
 * its marker view. No zoom, grid, borders or y labels.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Places the x labels evenly between 16 dp margins and scales values from the left axis minimum up
 * to the largest entry, which is recomputed on every draw. The right axis is returned but never
 * drawn, whereas the library draws labels on both axes by default.
 */
public class LineChart extends Chart {
    private final XAxis xAxis = new XAxis();
    private final YAxis leftAxis = new YAxis();
    private final YAxis rightAxis = new YAxis();
    private LineData data;
    private float maxValue;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This setter and the next three ignore their argument. In the library they draw the chart
     * border, fill the grid background, and allow double-tap zoom and vertical scaling.
     */
    public void setDrawBorders(boolean enabled) {
    }

    public void setGridBackgroundColor(int color) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? leftAxis : rightAxis;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Only redraws. The library also recomputes value ranges and offsets here, which this stub
     * leaves to onDraw.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    private float left() {
        return dp(16);
    }

    private float right() {
        return getWidth() - dp(16);
    }

    private float x(float index) {
        int n = data.getXVals().size();
        return left() + (right() - left()) * index / Math.max(1, n - 1);
    }

    private float y(float value) {
        float min = leftAxis.getAxisMinValue();
        float bottom = getHeight() - dp(20);
        return bottom - (bottom - dp(16)) * (value - min) / Math.max(1e-6f, maxValue - min) * phaseY;
    }

    private static Entry entryAt(LineDataSet set, int xIndex) {
        for (Entry e : set.getEntries()) {
            if (e.getXIndex() == xIndex) return e;
        }
        return null;
    }

    @Override protected void onDraw(Canvas canvas) {
        if (data == null) {
            drawNoData(canvas);
            return;
        }
        maxValue = leftAxis.getAxisMinValue() + 1;
        for (ILineDataSet s : data.getDataSets()) {
            for (Entry e : ((LineDataSet) s).getEntries()) maxValue = Math.max(maxValue, e.getVal());
        }
        float bottom = getHeight() - dp(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(left(), bottom, right(), bottom, paint);
        }
        for (LimitLine l : xAxis.getLimitLines()) {
            paint.setColor(l.getLineColor());
            canvas.drawLine(x(l.getLimit()), dp(8), x(l.getLimit()), bottom, paint);
        }
        // x labels, as many as fit side by side
        int n = data.getXVals().size();
        float widest = 0;
        for (String label : data.getXVals()) widest = Math.max(widest, paint.measureText(label));
        int step = Math.max(1, (int) Math.ceil((widest + dp(6)) * n / Math.max(1, right() - left())));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(xAxis.getTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i += step) canvas.drawText(data.getXVals().get(i), x(i), bottom - dp(5), paint);

        for (ILineDataSet s : data.getDataSets()) {
            LineDataSet set = (LineDataSet) s;
            Path path = new Path();
            for (Entry e : set.getEntries()) {
                if (path.isEmpty()) path.moveTo(x(e.getXIndex()), y(e.getVal()));
                else path.lineTo(x(e.getXIndex()), y(e.getVal()));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getEntries()) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x(e.getXIndex()), y(e.getVal()), dp(set.getCircleRadius()), paint);
                paint.setColor(set.getCircleColorHole());
                canvas.drawCircle(x(e.getXIndex()), y(e.getVal()), dp(set.getCircleHoleRadius()), paint);
            }
        }

        if (highlight != null && highlight.getDataSetIndex() < data.getDataSets().size()) {
            LineDataSet set = (LineDataSet) data.getDataSets().get(highlight.getDataSetIndex());
            Entry e = entryAt(set, highlight.getXIndex());
            if (e != null) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(1));
                paint.setColor(set.getHighLightColor());
                canvas.drawLine(x(e.getXIndex()), dp(8), x(e.getXIndex()), bottom, paint);
                drawMarker(canvas, e, x(e.getXIndex()), y(e.getVal()));
            }
        }
    }

    /** The nearest x label, on the line whose point there is closest to the tap. */
    @Override protected Highlight highlightAt(float tx, float ty) {
        if (data == null || data.getXVals().isEmpty()) return null;
        int n = data.getXVals().size();
        int index = Math.round((tx - left()) / (right() - left()) * Math.max(1, n - 1));
        index = Math.max(0, Math.min(n - 1, index));
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            Entry e = entryAt((LineDataSet) data.getDataSets().get(i), index);
            if (e != null && Math.abs(y(e.getVal()) - ty) < bestDistance) {
                bestDistance = Math.abs(y(e.getVal()) - ty);
                best = new Highlight(index, i);
            }
        }
        return best;
    }
}
