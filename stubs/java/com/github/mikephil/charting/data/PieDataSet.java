/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves. The slices of a pie, their colours (used in turn) and how far a tapped slice moves out
 * (dp).
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class PieDataSet {
    private final List<Entry> entries;
    private int[] colors = {Color.GRAY};
    private float selectionShift = 12f;

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    /** Slices are drawn edge to edge. */
    public void setSliceSpace(float space) {
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    /** Values are never drawn as text. */
    public void setDrawValues(boolean enabled) {
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
