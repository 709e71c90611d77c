/*
 * Builds the legend rows for a pie chart from the Statistic singleton, with one row per category
 * or one per dish depending on its show-category flag. Each row gets a colored dot, picked by
 * cycling through the shared pie palette by position, and the item's name. getCount and getView
 * read the same flag and arrays, so a change of flag or data needs notifyDataSetChanged to keep
 * the count and the rows in step.
 */
package com.calterex.braecowaiter.Controllers.Me.Statistic;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.Statistic;
import com.calterex.braecowaiter.R;

import me.grantland.widget.AutofitTextView;

/**
 * Pie
 *
 */
public class MeFragmentStatisticPieAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        // Until the statistics are prepared the count is 0, so the list asks for no rows and the
        // arrays are never read early.
        if (!Statistic.getInstance().isPrepared()) {
            return 0;
        }
        if (Statistic.getInstance().isShowCategory()) {
            return Statistic.getInstance().getCategoryStatistics().length;
        } else {
            return Statistic.getInstance().getDishStatistics().length;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // convertView is ignored and a fresh row is inflated on every call, so no recycled dot
        // color or text carries over.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statistic_pie, null);

        View dot = convertView.findViewById(R.id.dot);
        AutofitTextView text = (AutofitTextView) convertView.findViewById(R.id.name);

        GradientDrawable gradientDrawable = (GradientDrawable) dot.getBackground();
        // The palette index wraps with modulo: with a 5-color palette, position 7 would get color
        // 2.
        gradientDrawable.setColor(CalterexWaiterUtils.getPieColors()[position % CalterexWaiterUtils.getPieColors().length]);

        if (Statistic.getInstance().isShowCategory()) {
            text.setText(Statistic.getInstance().getCategoryStatistics()[position].getName());
        } else {
            text.setText(Statistic.getInstance().getDishStatistics()[position].getName());
        }

        return convertView;
    }
}
