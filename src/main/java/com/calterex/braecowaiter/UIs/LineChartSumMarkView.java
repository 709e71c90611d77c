package com.calterex.braecowaiter.UIs;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

// PLACEHOLDER (to be written from its callers)
public class LineChartSumMarkView extends MarkerView {
    public LineChartSumMarkView(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    public void refreshContent(Entry e, Highlight highlight) {
    }

    public int getXOffset(float xpos) { return 0; }

    public int getYOffset(float ypos) { return 0; }
}
