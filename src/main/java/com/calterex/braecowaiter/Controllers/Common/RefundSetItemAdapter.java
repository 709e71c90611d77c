package com.calterex.braecowaiter.Controllers.Common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calterex.braecowaiter.Model.MealInOrder;

// PLACEHOLDER (to be written from its callers)
public class RefundSetItemAdapter extends BaseAdapter {
    public RefundSetItemAdapter(MealInOrder meal) {
    }

    public int getCount() { return 0; }

    public Object getItem(int position) { return null; }

    public long getItemId(int position) { return position; }

    public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
