/*
 * Feeds a list with ranked table rows from the Statistic singleton, showing category rows or dish
 * rows depending on isShowCategory(). getCount and getView both check that flag, so they pick the
 * same array as long as the flag does not change between the two calls. The list is empty until
 * the statistic is prepared, and each row shows a 1-based rank on alternating background colours.
 */
package com.calterex.braecowaiter.Controllers.Me.Statistic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.CategoryStatistic;
import com.calterex.braecowaiter.Model.DishStatistic;
import com.calterex.braecowaiter.Model.Statistic;
import com.calterex.braecowaiter.R;

import me.grantland.widget.AutofitTextView;

public class MeFragmentStatisticMealAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        // Returning 0 before the data is prepared means getView is never asked for a row that has
        // no data behind it.
        if(!Statistic.getInstance().isPrepared()){
            return 0;
        } else if (Statistic.getInstance().isShowCategory()) {
            return Statistic.getInstance().getCategoryStatistics().length;
        }
        else{
            return Statistic.getInstance().getDishStatistics().length;
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused.
        View view;
        if (Statistic.getInstance().isShowCategory()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statistic_category, null);
            View base = view.findViewById(R.id.base);
            AutofitTextView order = (AutofitTextView) view.findViewById(R.id.order);
            AutofitTextView categoryName = (AutofitTextView) view.findViewById(R.id.category_name);
            AutofitTextView number = (AutofitTextView) view.findViewById(R.id.number);
            AutofitTextView money = (AutofitTextView) view.findViewById(R.id.money);
            // Odd positions take line_0 and even ones line_1, so the first row (position 0) uses
            // line_1.
            if (position % 2 == 1) {
                base.setBackgroundResource(R.color.statistic_table_line_0);
            } else {
                base.setBackgroundResource(R.color.statistic_table_line_1);
            }
            CategoryStatistic categoryStatistic = Statistic.getInstance().getCategoryStatistics()[position];
            // The addition runs left to right, so position 0 becomes 0 + 1 = 1 and then the string
            // "1".
            order.setText(position + 1 + "");
            categoryName.setText(categoryStatistic.getName());
            number.setText(categoryStatistic.getSum() + "");
            // The yuan sign is added here in front of getShortPrice's output.
            money.setText("￥" + CalterexWaiterUtils.getShortPrice(categoryStatistic.getAmount()));
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statistic_meal, null);
            View base = view.findViewById(R.id.base);
            AutofitTextView order = (AutofitTextView) view.findViewById(R.id.order);
            AutofitTextView mealName = (AutofitTextView) view.findViewById(R.id.meal_name);
            AutofitTextView categoryName = (AutofitTextView) view.findViewById(R.id.category_name);
            AutofitTextView number = (AutofitTextView) view.findViewById(R.id.number);
            AutofitTextView money = (AutofitTextView) view.findViewById(R.id.money);
            if (position % 2 == 1) {
                base.setBackgroundResource(R.color.statistic_table_line_0);
            } else {
                base.setBackgroundResource(R.color.statistic_table_line_1);
            }
            // Indexed by the same position the list passes in, which stays inside
            // getDishStatistics() while the mode is unchanged since getCount.
            DishStatistic dishStatistic = Statistic.getInstance().getDishStatistics()[position];
            order.setText(position + 1 + "");
            mealName.setText(dishStatistic.getName());
            categoryName.setText(dishStatistic.getCategory());
            number.setText(dishStatistic.getSum() + "");
            money.setText("￥" + CalterexWaiterUtils.getShortPrice(dishStatistic.getAmount()));
        }
        return view;
    }
}
