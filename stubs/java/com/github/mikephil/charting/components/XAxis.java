/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves. Only the members the app calls.
 */
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {
        BOTTOM_INSIDE
    }

    public void removeAllLimitLines() {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setTextColor(int color) {
    }

    public void setYOffset(float offset) {
    }

    public void setPosition(XAxisPosition position) {
    }

    public void addLimitLine(LimitLine limitLine) {
    }
}
