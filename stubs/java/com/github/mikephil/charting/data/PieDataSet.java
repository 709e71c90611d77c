/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves. Only the members the app calls.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {

    public PieDataSet(List<Entry> entries, String label) {
    }

    public void setSliceSpace(float space) {
    }

    public void setSelectionShift(float shift) {
    }

    public void setColors(int[] colors) {
    }

    public void setDrawValues(boolean enabled) {
    }
}
