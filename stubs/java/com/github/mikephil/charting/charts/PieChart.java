/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves. Only the members the app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends View {
    private final Legend legend = new Legend();

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoDataText(String text) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setDescription(String description) {
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarkerView(MarkerView markerView) {
    }

    public void setDrawSliceText(boolean enabled) {
    }

    public void setUsePercentValues(boolean enabled) {
    }

    public void setData(PieData data) {
    }

    public void highlightValue(Highlight highlight) {
    }

    public void highlightValue(Highlight highlight, boolean callListener) {
    }

    public void animateY(int durationMillis) {
    }
}
