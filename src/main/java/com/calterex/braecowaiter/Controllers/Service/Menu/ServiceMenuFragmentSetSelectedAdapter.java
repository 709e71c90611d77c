/*
 * Shows one row per chosen sub-meal, with its options and count as "×" plus the number, recycling
 * rows.
 */
package com.calterex.braecowaiter.Controllers.Service.Menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calterex.braecowaiter.Model.MealInCart;
import com.calterex.braecowaiter.R;

import java.util.ArrayList;

/**
 * The sub-meals already chosen in one option group, with their options and counts. It holds
 * SetCart's live list, so notifyDataSetChanged shows every change.
 */
public class ServiceMenuFragmentSetSelectedAdapter extends BaseAdapter {

    private ArrayList<MealInCart> meals;

    public ServiceMenuFragmentSetSelectedAdapter(ArrayList<MealInCart> meals) {
        // The reference is kept, not copied, so the owner must call notifyDataSetChanged after
        // changing the list.
        this.meals = meals;
    }

    @Override
    public int getCount() {
        return meals.size();
    }

    @Override
    public Object getItem(int position) {
        return meals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row gets both texts set again, so no earlier values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_set_selected_meal, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(meals.get(position).getPropertyString());
        ((TextView) convertView.findViewById(R.id.num)).setText("×" + meals.get(position).getSum());
        return convertView;
    }
}
