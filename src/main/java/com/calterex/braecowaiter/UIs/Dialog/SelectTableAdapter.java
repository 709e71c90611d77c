/*
 * Shows CalterexWaiterApplication.tables in a grid, reading the shared list on every call, while
 * the adapter keeps the chosen index itself. A tap on a cell's text stores the new index, redraws
 * the grid so the old mark clears, and then tells the listener the position.
 */
package com.calterex.braecowaiter.UIs.Dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.R;

/**
 * The shop's tables as square cells of a grid that is as wide as gridWidth; the chosen table is
 * marked, and a tap reports its position.
 */
public class SelectTableAdapter extends BaseAdapter {

    private OnTableItemClickListener onTableItemClickListener;
    private int gridWidth;
    /**
     * Index into the tables list; a value matching no position, such as -1, marks no cell.
     */
    private int selectedPosition;

    public SelectTableAdapter(OnTableItemClickListener onTableItemClickListener, int gridWidth, int selectedPosition) {
        this.onTableItemClickListener = onTableItemClickListener;
        this.gridWidth = gridWidth;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return CalterexWaiterApplication.tables.size();
    }

    @Override
    public Object getItem(int position) {
        return CalterexWaiterApplication.tables.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_table, parent, false);
            // This uses integer division: a 900 px grid with 4 columns gives 225 px cells, and so
            // does a 902 px grid. The parent must be a GridView for this cast.
            int side = gridWidth / ((GridView) parent).getNumColumns();
            // The size is set only on inflation; recycled cells keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(side, side));
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(CalterexWaiterApplication.tables.get(position).getName());
        name.setSelected(position == selectedPosition);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // Redrawing before the callback means the grid already shows the new mark when the
                // listener runs.
                notifyDataSetChanged();
                onTableItemClickListener.onClick(position);
            }
        });
        return convertView;
    }

    public interface OnTableItemClickListener {
        void onClick(int position);
    }
}
