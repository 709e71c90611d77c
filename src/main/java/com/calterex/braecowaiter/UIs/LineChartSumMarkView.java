/*
 * Marker for the order-count chart: refreshContent gets the tapped entry, and the two offsets move
 * the view so it sits above the point.
 */
package com.calterex.braecowaiter.UIs;

import android.content.Context;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * The marker of a tapped point on the order-count line chart: the slot's count, centred above the
 * point.
 */
public class LineChartSumMarkView extends MarkerView {
    private TextView text;

    public LineChartSumMarkView(Context context, int layoutResource) {
        super(context, layoutResource);
        text = (TextView) findViewById(R.id.text);
    }

    public void refreshContent(Entry e, Highlight highlight) {
        // The float value is cast to int, which truncates, so 12.7 shows as 12.
        text.setText(CalterexWaiterUtils.getShortSumWithDan((int) e.getVal()));
    }

    public int getXOffset(float xpos) {
        return -(getWidth() / 2);
    }

    public int getYOffset(float ypos) {
        // With the x offset of minus half the width, the marker is centred horizontally and ends
        // at the point.
        return -getHeight();
    }
}
