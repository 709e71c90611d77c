package com.calterex.braecowaiter.UIs.Dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calterex.braecowaiter.Model.Meal;

// PLACEHOLDER (to be written from its callers)
public class SelectPropertyAdapter extends BaseAdapter {
    public SelectPropertyAdapter(OnTagClickListener listener, Meal meal) {
    }

    public int getCount() { return 0; }

    public Object getItem(int position) { return null; }

    public long getItemId(int position) { return position; }

    public View getView(int position, View convertView, ViewGroup parent) { return null; }

    public interface OnTagClickListener {
        void OnTagClick(int[] propertySelected, String selectedPropertiesString, double propertiesPrice);
    }
}
