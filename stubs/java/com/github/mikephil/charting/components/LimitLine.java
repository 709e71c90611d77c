/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves. Only the members the app calls.
 */
package com.github.mikephil.charting.components;

public class LimitLine {

    public LimitLine(float limit, String label) {
    }

    public void setLineColor(int color) {
    }
}
