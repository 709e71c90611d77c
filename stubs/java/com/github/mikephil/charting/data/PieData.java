/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves. Only the members the app calls.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData {

    public PieData(List<String> xVals, PieDataSet dataSet) {
    }

    public void setValueTextSize(float size) {
    }

    public void setValueTextColor(int color) {
    }
}
