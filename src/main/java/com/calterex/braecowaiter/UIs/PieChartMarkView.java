/*
 * Marker for the pie chart: refreshContent looks up the tapped slice in the Statistic singleton,
 * and the offsets centre the view on the point in both directions.
 */
package com.calterex.braecowaiter.UIs;

import android.content.Context;
import android.widget.TextView;

import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Model.Statistic;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * The marker of a tapped pie slice: the dish's (or category's) name and how many were sold,
 * centred on the slice.
 */
public class PieChartMarkView extends MarkerView {
    private TextView text;

    public PieChartMarkView(Context context, int layoutResource) {
        super(context, layoutResource);
        text = (TextView) findViewById(R.id.text);
    }

    public void refreshContent(Entry e, Highlight highlight) {
        // The slice's x index selects the element of the category or dish array, depending on the
        // current mode, so the chart's entries must be in the same order as the array chosen here.
        if (Statistic.getInstance().isShowCategory()) {
            text.setText(Statistic.getInstance().getCategoryStatistics()[e.getXIndex()].getName() + "\n"
                    + Statistic.getInstance().getCategoryStatistics()[e.getXIndex()].getSum() + "份");
        } else {
            text.setText(Statistic.getInstance().getDishStatistics()[e.getXIndex()].getName() + "\n"
                    + Statistic.getInstance().getDishStatistics()[e.getXIndex()].getSum() + "份");
        }
    }

    public int getXOffset(float xpos) {
        return -(getWidth() / 2);
    }

    public int getYOffset(float ypos) {
        // Half the height upward, like half the width leftward, centres the marker.
        return -(getHeight() / 2);
    }
}
