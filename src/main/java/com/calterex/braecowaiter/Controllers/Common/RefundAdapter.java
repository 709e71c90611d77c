/*
 * Builds the rows of a refund list: one row per ordered meal, then a final remark row. Each meal
 * row shows the name, an optional dc string, the price, either a nested set-item list or attribute
 * text, and a count that the minus and plus buttons step between zero and the meal's sum. The
 * counts live in the public number list, indexed like meals, and each change calls onMealSelect on
 * the listener. Tapping the remark row calls onClickRefundText; the remark text shown there comes
 * from setRemarkText. Every getView call inflates a new view and ignores convertView.
 */
package com.calterex.braecowaiter.Controllers.Common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.MealInOrder;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.UIs.UnClickableExpandedListView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class RefundAdapter extends BaseAdapter{

    private ArrayList<MealInOrder> meals;
    /**
     * Refund count per meal, at the same index as meals; it is public so callers can read the
     * chosen counts.
     */
    public ArrayList<Integer> number = new ArrayList<>();
    private OnMealSelectListener onMealSelectListener;
    private String remarkText = "";

    public interface OnMealSelectListener {
        void onMealSelect();
        void onClickRefundText();
    }

    /**
     * Starts every meal's count at zero, so number has exactly one entry per meal at construction.
     */
    public RefundAdapter(OnMealSelectListener onMealSelectListener,ArrayList<MealInOrder> meals) {
        this.onMealSelectListener = onMealSelectListener;
        this.meals = meals;
        number = new ArrayList<>();
        for (int i = 0; i < meals.size(); i++) {
            number.add(0);
        }
    }
    @Override
    public int getCount() {
        // One extra row for the remark at the end: with 3 meals the count is 4, positions 0 to 2
        // are meals and 3 is the remark. With no meals there is only the remark row.
        return meals.size() + 1;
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
        RefundAdapterViewHolder holder = null;
        RefundTextViewHolder textHolder = null;
        View view;
        // The last position gets the remark layout. The same test is repeated below, so textHolder
        // is set in that branch and holder in the other.
        if(position == (getCount() - 1)){
            textHolder = new RefundTextViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_refund_last, null);
            textHolder.base = view.findViewById(R.id.base);
            textHolder.text = (TextView)view.findViewById(R.id.remark);
            view.setTag(R.layout.item_menu_refund_last, textHolder);
        }
        else {
            holder = new RefundAdapterViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_refund, null);
            holder.topPadding = view.findViewById(R.id.top_padding);
            holder.headDivider = view.findViewById(R.id.head_divider);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.num = (AutofitTextView) view.findViewById(R.id.num);
            holder.attributes = (TextView) view.findViewById(R.id.attributes);
            holder.listViewLayout = (LinearLayout) view.findViewById(R.id.listView_layout);
            holder.listView = (UnClickableExpandedListView) view.findViewById(R.id.list_view);
            holder.dcType = (TextView) view.findViewById(R.id.dc_type);
            holder.tag = (AutofitTextView) view.findViewById(R.id.tag);
            holder.minus = (MaterialIconView) view.findViewById(R.id.minus);
            holder.plus = (ImageView) view.findViewById(R.id.plus);
            holder.tailDivider = view.findViewById(R.id.tail_divider);
            view.setTag(R.layout.item_menu_refund, holder);
        }
        if(position == (getCount() - 1)){
            textHolder.base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMealSelectListener.onClickRefundText();
                }
            });
            // Shows whatever was last passed to setRemarkText; an empty string until then.
            textHolder.text.setText(remarkText);
            textHolder.text.setSelected(true);
        }else {
            // Only the first row shows the top padding and a full-width head divider. Later rows
            // indent the divider by 20dp, converted to pixels.
            if (position == 0) {
                holder.topPadding.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) holder.headDivider.getLayoutParams()).setMargins(0, 0, 0, 0);
            } else {
                holder.topPadding.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) holder.headDivider.getLayoutParams()).setMargins(CalterexWaiterUtils.dp2px(20), 0, 0, 0);
            }
            // The tail divider appears only under the last meal row, which sits just above the
            // remark row.
            if (position == meals.size() - 1) {
                holder.tailDivider.setVisibility(View.VISIBLE);
            } else {
                holder.tailDivider.setVisibility(View.GONE);
            }
            final MealInOrder meal = meals.get(position);
            holder.name.setText(meal.getName());

            if (CalterexWaiterUtils.notNull(meal.getDcString())) {
                holder.dcType.setVisibility(View.VISIBLE);
                holder.dcType.setText(meal.getDcString());
            } else {
                holder.dcType.setVisibility(View.GONE);
            }

            // Two decimals in the device locale, so 12.5 shows as "12.50", or "12,50" where a
            // comma is the decimal mark.
            holder.price.setText(String.format(Locale.getDefault(), "%.2f", (meal.getPrice())));

            // Set meals list their items through a new nested adapter on each bind and hide the
            // attribute text. Other meals show their property string instead.
            if (meal.isSet()) {
                RefundSetItemAdapter subAdapter = new RefundSetItemAdapter(meal);
                holder.listView.setAdapter(subAdapter);
                holder.listViewLayout.setVisibility(View.VISIBLE);
                holder.attributes.setVisibility(View.GONE);

            } else {
                holder.attributes.setText(meal.getPropertyString());
                holder.attributes.setVisibility(View.VISIBLE);
                holder.listViewLayout.setVisibility(View.GONE);
            }

            // Reads the count from number, so a rebound row shows the value kept from earlier
            // clicks.
            holder.num.setText(String.valueOf(number.get(position)));

            // A final copy is needed because the anonymous click listeners below capture it.
            final RefundAdapterViewHolder finalHolder = holder;
            holder.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zero is the lower bound. At zero the count bounces for 700ms as feedback and
                    // nothing changes.
                    if (number.get(position) == 0) {
                        YoYo.with(Techniques.Bounce).duration(700).playOn(finalHolder.num);
                    } else {
                        number.set(position, number.get(position) - 1);
                        finalHolder.num.setText("" + String.valueOf(number.get(position)));
                        // Called after number is updated, so the listener sees the new count.
                        onMealSelectListener.onMealSelect();
                    }
                }
            });

            holder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The meal's sum is the upper bound. With a sum of 2 and a count of 2, the
                    // count bounces for 1000ms instead of rising.
                    int sum = meal.getSum();
                    if (number.get(position) == sum) {
                        YoYo.with(Techniques.Bounce).duration(1000).playOn(finalHolder.num);
                    } else {
                        number.set(position, number.get(position) + 1);
                        finalHolder.num.setText("" + String.valueOf(number.get(position)));
                        onMealSelectListener.onMealSelect();
                        // Plus also requests a full rebind, which reinflates every visible row.
                        // Minus only updates this row's text.
                        notifyDataSetChanged();
                    }
                }
            });

        }

        return view;
    }

    /**
     * Only stores the text; it appears in the remark row the next time that row is bound.
     */
    public void setRemarkText(String remarkText){
        this.remarkText = remarkText;
    }

    public String getRemarkText() {
        return remarkText;
    }

    /**
     * Views of a meal row, looked up once when the row is inflated and stored as the view's tag
     * under the row layout id.
     */
    private class RefundAdapterViewHolder {
        public View topPadding;
        public View headDivider;
        public TextView name;
        public TextView price;
        public AutofitTextView num;
        public AutofitTextView tag;
        public TextView attributes;
        public LinearLayout listViewLayout;
        public UnClickableExpandedListView listView;
        public TextView dcType;
        public MaterialIconView minus;
        public ImageView plus;
        public View tailDivider;
    }

    /**
     * Views of the remark row: the clickable base and the text showing the remark.
     */
    private class RefundTextViewHolder{
        public View base;
        public TextView text;
    }

}
