/*
 * Adapts the meals of an order to rows. A set shows its name and a list of its contents; any other
 * meal shows its name with the chosen options. Every row shows the count and the unit price.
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
 * The lines of an order card: the meal with its options (refund marks included), the count and
 * the unit price; a set lists what it holds below.
 */
public class MealInOrderAdapter extends BaseAdapter {

    private ArrayList<MealInOrder> meals;

    public MealInOrderAdapter(ArrayList<MealInOrder> meals) {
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
        // Rows are reused, but every view below is set on each call, so a recycled row carries
        // nothing over.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meal_in_order, parent, false);
        }
        // A set is named by getName, a single meal by getPropertyString, which holds its options.
        MealInOrder meal = meals.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(meal.isSet() ? meal.getName() : meal.getPropertyString());
        ((TextView) convertView.findViewById(R.id.num)).setText("×" + meal.getSum());
        ((TextView) convertView.findViewById(R.id.price)).setText(CalterexWaiterUtils.getShortPriceWithRMB(meal.getPrice()));
        TextView subMeals = (TextView) convertView.findViewById(R.id.sub_meals);
        // A set with no contents, or any other meal, hides the sub line with GONE so it takes no
        // space.
        if (meal.isSet() && meal.getSubMeals().size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (MealInOrder subMeal : meal.getSubMeals()) {
                // Entries are joined by newlines, so two contents give, for example, "A ×1\nB ×2".
                if (builder.length() > 0) builder.append('\n');
                builder.append(subMeal.getPropertyString()).append(" ×").append(subMeal.getSum());
            }
            subMeals.setText(builder);
            subMeals.setVisibility(View.VISIBLE);
        } else {
            subMeals.setVisibility(View.GONE);
        }
        return convertView;
    }
}
