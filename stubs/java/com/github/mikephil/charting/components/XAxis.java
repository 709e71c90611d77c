/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves. The x axis: its line, label colour and limit lines. Labels are always drawn at the
 * bottom, inside the chart.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class XAxis {
    private final List<LimitLine> limitLines = new ArrayList<>();
    private boolean drawAxisLine = true;
    private int axisLineColor = Color.GRAY;
    private int textColor = Color.BLACK;

    public enum XAxisPosition {
        BOTTOM_INSIDE
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setYOffset(float offset) {
    }

    public void setPosition(XAxisPosition position) {
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
