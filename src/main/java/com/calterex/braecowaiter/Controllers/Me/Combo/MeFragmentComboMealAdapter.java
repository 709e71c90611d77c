/*
 * ListView adapter that lists the meals of one category from the SubMenuManager singleton and lets
 * the user toggle each one into the current combo's selection. Count, row data and selected state
 * are all looked up in the manager by category index and position, so the adapter keeps no list of
 * its own. Clicking a row toggles the meal through the manager, redraws that row's check and
 * background, then notifies the optional listener. Rows reuse a view holder stored in the view's
 * tag.
 */
package com.calterex.braecowaiter.Controllers.Me.Combo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.DCType;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.SubMenuManager;
import com.calterex.braecowaiter.R;

import me.grantland.widget.AutofitTextView;

public class MeFragmentComboMealAdapter extends BaseAdapter {
    public interface OnComboMealSelectedListener {
        /**
         * Fired after each toggle, once the clicked row has been redrawn.
         */
        void selected();
    }

    private int categoryIndex = -1;
    private OnComboMealSelectedListener onComboMealSelectedListener;

    public MeFragmentComboMealAdapter(int categoryIndex, OnComboMealSelectedListener onComboMealSelectedListener) {
        this.categoryIndex = categoryIndex;
        this.onComboMealSelectedListener = onComboMealSelectedListener;
    }

    @Override
    public int getCount() {
        // Reads the size live on each call, so changes in the manager show after
        // notifyDataSetChanged.
        return SubMenuManager.getInstance().subMealSizeInCategory(categoryIndex);
    }

    @Override
    public Object getItem(int position) {
        // Rows are resolved through the manager in getView, so these two overrides return
        // placeholders.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Meal m = SubMenuManager.getInstance().meal(categoryIndex, position);

        final ComboMealAdapterViewHolder holder; // ViewHolder

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_fragment_combo_meal, null);

            holder = new ComboMealAdapterViewHolder();

            holder.check = (CheckBox) convertView.findViewById(R.id.check);
            holder.checkDivider = convertView.findViewById(R.id.check_divider);
            holder.base = convertView.findViewById(R.id.base_ly);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.qi = (TextView) convertView.findViewById(R.id.qi);
            holder.tag0 = (AutofitTextView) convertView.findViewById(R.id.tag_0);
            holder.tag1 = (AutofitTextView) convertView.findViewById(R.id.tag_1);
            holder.tag2 = (AutofitTextView) convertView.findViewById(R.id.tag_2);
            holder.tag3 = (AutofitTextView) convertView.findViewById(R.id.tag_3);
            holder.original = (FrameLayout) convertView.findViewById(R.id.original);
            holder.originalPrice = (AutofitTextView) convertView.findViewById(R.id.original_price);

            // A recycled view keeps its previous row's state, which is why every field below is
            // set again on each call.
            convertView.setTag(holder);
        } else {
            holder = (ComboMealAdapterViewHolder) convertView.getTag();
        }


        // Set data.
        holder.name.setText(m.getCName());

        // tags
        int nextTag = 0;
        // Tags fill the slots in a fixed order: the discount tag, the custom tag, "仅套餐可点", then
        // "售罄中". nextTag counts the slots used, so a sold-out meal with a custom tag fills tag0
        // and tag1. The discount and combo-only conditions exclude each other, so at most three
        // apply and the four slots cannot overflow.
        AutofitTextView[] tags = {holder.tag0, holder.tag1, holder.tag2, holder.tag3};

        if (!DCType.NONE.equals(m.getDcType()) && !DCType.COMBO_ONLY.equals(m.getDcType())) {
            tags[nextTag].setBackgroundResource(R.drawable.shape_rounded_rectangle_dc_tag);
            tags[nextTag++].setText(m.getDcTag());
        }

        if (CalterexWaiterUtils.notEmpty(m.getTag())) {
            tags[nextTag].setBackgroundResource(R.drawable.shape_rounded_rectangle_tag);
            tags[nextTag++].setText(m.getTag());
        }

        if (DCType.COMBO_ONLY.equals(m.getDcType())) {
            tags[nextTag].setBackgroundResource(R.drawable.shape_rounded_rectangle_combo_only_tag);
            tags[nextTag++].setText("仅套餐可点");
        }

        if (!m.isAble()) {
            tags[nextTag].setBackgroundResource(R.drawable.shape_rounded_rectangle_invisible_tag);
            tags[nextTag++].setText("售罄中");
        }

        // Unused slots are INVISIBLE rather than GONE, so they keep their layout space and rows
        // stay aligned.
        for (int i = 0; i < 4; i++) {
            if (i < nextTag) {
                tags[i].setVisibility(View.VISIBLE);
            } else {
                tags[i].setVisibility(View.INVISIBLE);
            }
        }
        // end tags

        holder.price.setText(m.getPriceString());
        holder.qi.setText(m.getQi());

        // When no original price applies, its frame is GONE and takes no space.
        if (m.showOriginalPrice()) {
            holder.original.setVisibility(View.VISIBLE);
            holder.originalPrice.setText(m.getOriginalPrice());
        } else {
            holder.original.setVisibility(View.GONE);
        }

        // Reapplied on every bind so that a recycled row does not show the previous meal's
        // selection.
        if (SubMenuManager.getInstance().isMealSelected(categoryIndex, position)) {
            holder.check.setChecked(true);
            holder.base.setBackgroundResource(R.drawable.ripple_menu_selected);
        } else {
            holder.check.setChecked(false);
            holder.base.setBackgroundResource(R.drawable.ripple);
        }

        // A new listener is set on each bind, capturing the current position and holder, so a
        // recycled row toggles the meal it now shows.
        holder.base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubMenuManager.getInstance().toggleMeal(categoryIndex, position);

                // The state is read back from the manager rather than flipped locally, so the row
                // always matches the stored selection.
                if (SubMenuManager.getInstance().isMealSelected(categoryIndex, position)) {
                    holder.check.setChecked(true);
                    holder.base.setBackgroundResource(R.drawable.ripple_menu_selected);
                } else {
                    holder.check.setChecked(false);
                    holder.base.setBackgroundResource(R.drawable.ripple);
                }

                if (onComboMealSelectedListener != null) {
                    onComboMealSelectedListener.selected();
                }
            }
        });

        // The divider shows only under the last row of the category.
        if (position == getCount() - 1) {
            holder.checkDivider.setVisibility(View.VISIBLE);
        } else {
            holder.checkDivider.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ComboMealAdapterViewHolder {
        public CheckBox check;
        public View checkDivider;

        public View base;
        public TextView name;
        public TextView price;
        public TextView qi;
        public AutofitTextView tag0;
        public AutofitTextView tag1;
        public AutofitTextView tag2;
        public AutofitTextView tag3;
        public FrameLayout original;
        public AutofitTextView originalPrice;

        public View divider;
    }
}
