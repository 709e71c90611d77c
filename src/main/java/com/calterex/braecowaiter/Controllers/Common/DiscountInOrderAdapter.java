/*
 * Adapts a list of MealInOrder discounts to rows that show each one's name and the amount it takes
 * off.
 */
package com.calterex.braecowaiter.Controllers.Common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.MealInOrder;
import com.calterex.braecowaiter.R;

import java.util.ArrayList;

/**
 * The discounts of an order card: what each is and how much it takes off.
 */
public class DiscountInOrderAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes to the caller's list appear after notifyDataSetChanged.
     */
    private ArrayList<MealInOrder> discounts;

    public DiscountInOrderAdapter(ArrayList<MealInOrder> discounts) {
        this.discounts = discounts;
    }

    @Override
    public int getCount() {
        return discounts.size();
    }

    @Override
    public Object getItem(int position) {
        return discounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; a new one is inflated only when none is handed back.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discount_in_order, parent, false);
        }
        // The amount is shown as a minus whatever sign the stored price has: -5 and 5 both give
        // "-¥5".
        MealInOrder discount = discounts.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(discount.getName());
        ((TextView) convertView.findViewById(R.id.price)).setText("-" + CalterexWaiterUtils.getShortPriceWithRMB(Math.abs(discount.getPrice())));
        return convertView;
    }
}
