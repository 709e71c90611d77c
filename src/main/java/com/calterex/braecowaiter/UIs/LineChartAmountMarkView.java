/*
 * Marker for the turnover chart: the library calls refreshContent with the tapped entry and
 * positions the view by the two offsets.
 */
package com.calterex.braecowaiter.UIs;

import android.content.Context;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * The marker of a tapped point on the turnover line chart: the slot's amount, centred above the
 * point.
 */
public class LineChartAmountMarkView extends MarkerView {
    private TextView text;

    public LineChartAmountMarkView(Context context, int layoutResource) {
        super(context, layoutResource);
        text = (TextView) findViewById(R.id.text);
    }

    public void refreshContent(Entry e, Highlight highlight) {
        // The entry's value goes through the app's price formatter unchanged.
        text.setText(CalterexWaiterUtils.getShortPriceWithRMB(e.getVal()));
    }

    public int getXOffset(float xpos) {
        return -(getWidth() / 2);
    }

    public int getYOffset(float ypos) {
        // Minus the full height puts the marker's bottom edge at the point, while the x offset
        // centres it.
        return -getHeight();
    }
}
