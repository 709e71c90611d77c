package com.calterex.braecowaiter.UIs.Dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

// PLACEHOLDER (to be written from its callers)
public class SelectTableAdapter extends BaseAdapter {
    public SelectTableAdapter(OnTableItemClickListener listener, int gridWidth, int selectedPosition) {
    }

    public int getCount() { return 0; }

    public Object getItem(int position) { return null; }

    public long getItemId(int position) { return position; }

    public View getView(int position, View convertView, ViewGroup parent) { return null; }

    public interface OnTableItemClickListener {
        void onClick(int position);
    }
}
