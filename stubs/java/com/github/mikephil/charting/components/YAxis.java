/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves. The charts draw no y axis line or labels; values are scaled from the axis minimum.
 */
package com.github.mikephil.charting.components;

public class YAxis {
    private float axisMinValue = 0f;

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public void removeAllLimitLines() {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public float getAxisMinValue() {
        return axisMinValue;
    }
}
