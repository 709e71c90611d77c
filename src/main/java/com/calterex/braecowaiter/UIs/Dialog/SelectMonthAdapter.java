/*
 * Builds one label per month and shows them as single-choice checkbox rows. The constructor fills
 * months once. getView inflates a row for a position and checks it only when it matches selected.
 * A tap on a row records that position and reports its year and month to the listener. Only the
 * tapped row's checkbox is set directly, so the owner must call notifyDataSetChanged before the
 * previously checked row redraws unchecked.
 */
package com.calterex.braecowaiter.UIs.Dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calterex.braecowaiter.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists every month from January of MIN_YEAR to December of MAX_YEAR (the current year), one
 * row each.
 */
public class SelectMonthAdapter extends BaseAdapter {

    public static int MIN_YEAR = 2015;

    /**
     * Read once when the class is initialised, so the list ends at the year the process started
     * in.
     */
    public static int MAX_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    private ArrayList<String> months;

    /**
     * Position of the last tapped row; -1 means no row is checked.
     */
    private int selected = -1;

    private OnItemSelectedListener onItemSelectedListener;

    public interface OnItemSelectedListener {

        void selected(int year,int month);

    }

    public SelectMonthAdapter(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
        months = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.set(SelectMonthAdapter.MIN_YEAR, 0, 1);
        c.add(Calendar.SECOND, 0);
        // Each year adds twelve rows. With MIN_YEAR 2015 and MAX_YEAR 2016 this loop runs 24 times
        // and ends at December 2016.
        for (int i = 0; i < (MAX_YEAR-MIN_YEAR+1)*12; ++i) {
            months.add(c.get(Calendar.YEAR) + " 年 " + twoDigit(c.get(Calendar.MONTH) + 1) + " 月");
            c.add(Calendar.MONTH,1);
        }
    }

    @Override
    public int getCount() {
        return months.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public class SelectMonthViewHolder {

        public View base;

        public TextView name;

        public CheckBox check;

        public View divider;

    }

    /**
     * Zero-pads months below ten: 3 gives "03" and 12 gives "12".
     */
    private String twoDigit(int x) {
        return x < 10 ? "0"+x : String.valueOf(x);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and the recycled view argument is not reused.
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dialog_month,null);
        final SelectMonthViewHolder holder = new SelectMonthViewHolder();
        holder.base = v.findViewById(R.id.base);
        holder.name = (TextView)v.findViewById(R.id.category);
        holder.check = (CheckBox)v.findViewById(R.id.check);
        holder.divider = v.findViewById(R.id.divider);
        holder.name.setText(months.get(position));
        if (selected == position) {
            holder.check.setChecked(true);
        } else {
            holder.check.setChecked(false);
        }
        holder.base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.check.setChecked(true);
                selected = position;
                // Integer division maps the position back to a date: position 13 gives year
                // MIN_YEAR+1 and month 13%12+1 = 2.
                onItemSelectedListener.selected(MIN_YEAR+position/12,position%12+1);
            }
        });
        // The last row hides its divider.
        if (position == getCount()-1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return v;
    }
}
