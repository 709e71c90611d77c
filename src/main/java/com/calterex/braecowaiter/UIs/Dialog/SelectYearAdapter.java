/*
 * Lists one row per year from MIN_YEAR through the current year, each labelled like "2015 年", and
 * tracks one selected index. Clicking a row records the index, checks its box and reports MIN_YEAR
 * plus the position. The previously checked row clears only when the list is redrawn, for example
 * by notifyDataSetChanged.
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

public class SelectYearAdapter extends BaseAdapter {

    private ArrayList<String> years;
    public static int MIN_YEAR = 2015;
    /**
     * Read once when the class loads, so the list holds MAX_YEAR - MIN_YEAR + 1 rows.
     */
    public static int MAX_YEAR = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * -1 means no row is selected, so every box starts unchecked.
     */
    private int selected = -1;

    private OnItemSelectedListener onItemSelectedListener;
    public interface OnItemSelectedListener {
        void selected(int year);
    }

    public SelectYearAdapter(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
        years = new ArrayList<>();
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.set(MIN_YEAR, 0, 1);
        currentCalendar.add(Calendar.SECOND, 0);

        // Inclusive bounds, so the current year is the last row.
        for (int i = MIN_YEAR; i <= MAX_YEAR; i++) {
            years.add(i + " 年");
        }
    }

    @Override
    public int getCount() {
        return years.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_month, null);
        final SelectYearViewHolder holder = new SelectYearViewHolder();
        holder.base = view.findViewById(R.id.base);
        holder.name = (TextView) view.findViewById(R.id.category);
        holder.check = (CheckBox) view.findViewById(R.id.check);
        holder.divider = view.findViewById(R.id.divider);
        holder.name.setText(years.get(position));

        // Rebuilt from the index on every redraw; this is how an earlier choice gets unchecked.
        if (selected == position) {
            holder.check.setChecked(true);
        } else {
            holder.check.setChecked(false);
        }

        holder.base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.check.setChecked(true);
                selected = position;
                // Position 0 is MIN_YEAR because the list starts there; for example, position 3
                // reports MIN_YEAR + 3.
                onItemSelectedListener.selected(MIN_YEAR + position);
            }
        });

        // Hides the divider under the last row only.
        if (position == (getCount() - 1)) {
            // 最后一个，不加下划线
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public class SelectYearViewHolder {
        public View base;
        public TextView name;
        public CheckBox check;
        public View divider;
    }
}
