/*
 * Lists the sub-meals of one set meal for the refund screen, with each sub-meal's options and its
 * count. The set is read on every call, so the rows follow the current contents of
 * meal.getSubMeals().
 */
package com.calterex.braecowaiter.Controllers.Common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calterex.braecowaiter.Model.MealInOrder;
import com.calterex.braecowaiter.R;

/**
 * What a set line of the refund screen holds: each sub-meal with its options and count.
 */
public class RefundSetItemAdapter extends BaseAdapter {

    /**
     * The set whose sub-meals are listed. Its sub-meal list supplies both the count and the rows.
     */
    private MealInOrder meal;

    public RefundSetItemAdapter(MealInOrder meal) {
        this.meal = meal;
    }

    @Override
    public int getCount() {
        return meal.getSubMeals().size();
    }

    @Override
    public Object getItem(int position) {
        return meal.getSubMeals().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new view only when none is passed for reuse. A reused view has both text
        // fields overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_refund_set_item, parent, false);
        }
        MealInOrder subMeal = meal.getSubMeals().get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(subMeal.getPropertyString());
        ((TextView) convertView.findViewById(R.id.num)).setText("×" + subMeal.getSum());
        return convertView;
    }
}
