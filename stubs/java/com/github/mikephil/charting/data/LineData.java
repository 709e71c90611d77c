/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves. Only the members the app calls.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
    }

    public void clearValues() {
    }

    public void addDataSet(ILineDataSet dataSet) {
    }
}
