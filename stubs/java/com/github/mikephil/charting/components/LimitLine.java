/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves. A line across the chart at one x index.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine {
    private final float limit;
    private int lineColor = Color.WHITE;

    public LimitLine(float limit, String label) {
        this.limit = limit;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public float getLimit() {
        return limit;
    }

    public int getLineColor() {
        return lineColor;
    }
}
