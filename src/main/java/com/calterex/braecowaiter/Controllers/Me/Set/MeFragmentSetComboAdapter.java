/*
 * Shows each entry of the shared ComboSelector singleton as a list row with its name, remark,
 * content count, usage count and price line, and lets the user pick rows. Tapping an unselected
 * row opens InputComboSelectNumDialog, and the number confirmed there is stored in ComboSelector
 * for that position. Tapping a selected row stores 0 and clears the row's marks. Both the row
 * count and the selection state are read from the singleton on every call, so recycled rows are
 * redrawn from it. The searching flag is only stored and returned here.
 */
package com.calterex.braecowaiter.Controllers.Me.Set;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.GroupType;
import com.calterex.braecowaiter.Model.ComboSelector;
import com.calterex.braecowaiter.Model.DiscountCombo;
import com.calterex.braecowaiter.Model.Group;
import com.calterex.braecowaiter.Model.StaticCombo;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.UIs.Dialog.InputComboSelectNumDialog;

public class MeFragmentSetComboAdapter extends BaseAdapter
{
    /**
     * Used as the owner of the quantity dialog opened when a row is tapped.
     */
    private Activity activity;

    private boolean searching = false;

    public MeFragmentSetComboAdapter(Activity activity, boolean searching)
    {
        this.activity = activity;
        this.searching = searching;
    }

    @Override
    public int getCount()
    {
        // The row count follows the singleton, and getView reads the combo and its selection at
        // the same index, so both must describe the same list.
        return ComboSelector.getInstance().size();
    }

    @Override
    public Object getItem(int position)
    {
        // Rows are looked up by position in ComboSelector inside getView, not through getItem or
        // getItemId.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final SetComboAdapterViewHolder holder;

        // A new row is inflated once and its child views are cached in a holder on the view's tag;
        // a recycled view reuses that holder.
        if (convertView == null)
        {
            holder = new SetComboAdapterViewHolder();

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_fragment_set_combo, null);

            holder.base = convertView.findViewById(R.id.base);

            holder.topDivider = convertView.findViewById(R.id.top_divider);
            holder.bottomDivider = convertView.findViewById(R.id.bottom_divider);

            holder.check = (CheckBox) convertView.findViewById(R.id.check);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            // This view shows the chosen quantity and is visible only while the row is selected.
            holder.tag = (TextView) convertView.findViewById(R.id.num);
            holder.remark = (TextView) convertView.findViewById(R.id.remark);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.sizeNum = (TextView) convertView.findViewById(R.id.size_num);
            holder.usedNum = (TextView) convertView.findViewById(R.id.used_num);

            convertView.setTag(holder);
        }
        else
        {
            holder = (SetComboAdapterViewHolder) convertView.getTag();
        }

        final Group combo = ComboSelector.getInstance().get(position);

        holder.name.setText(combo.getName());

        holder.remark.setText(combo.getRemark());
        // The check reads the text back from the view, so a remark that sets no text also hides
        // the line.
        if ("".equals(holder.remark.getText().toString()))
        {
            holder.remark.setVisibility(View.GONE);
        }
        else
        {
            holder.remark.setVisibility(View.VISIBLE);
        }

        // The used count is the size of the combo's getBelongTo collection.
        holder.usedNum.setText(String.valueOf(combo.getBelongTo().size()));
        holder.sizeNum.setText(String.valueOf(combo.getContentSize()));

        // Only discount and fixed-price combos set the price line, prefixed with labels meaning
        // discount calculation and fixed price.
        if (GroupType.DISCOUNT_COMBO.equals(combo.getGroupType()))
        {
            holder.price.setText("折扣计算，" + ((DiscountCombo) combo).getDiscountString());
        }
        else if (GroupType.STATIC_COMBO.equals(combo.getGroupType()))
        {
            holder.price.setText("固定价格，" + ((StaticCombo) combo).getPriceString());
        }

        final SetComboAdapterViewHolder holderRef = holder;

        // The listener is set again on every bind, so it captures this row's position and combo,
        // not those of the row the view held before.
        holder.base.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Deselecting stores a quantity of 0 for the position.
                if (ComboSelector.getInstance().isSelected(position))
                {
                    ComboSelector.getInstance().selected(position, 0);
                    holderRef.base.setBackgroundResource(R.drawable.ripple);
                    holderRef.check.setChecked(false);
                    holderRef.tag.setVisibility(View.GONE);
                }
                else
                {
                    // The row becomes selected only when the dialog's ok callback runs, so closing
                    // the dialog without confirming leaves it unselected.
                    new InputComboSelectNumDialog(activity, new InputComboSelectNumDialog.OnInputComboSelectNumListener()
                    {
                        @Override
                        public void ok(int num)
                        {
                            ComboSelector.getInstance().selected(position, num);
                            holderRef.base.setBackgroundResource(R.drawable.ripple_menu_selected);
                            holderRef.check.setChecked(true);
                            holderRef.tag.setVisibility(View.VISIBLE);
                            holderRef.tag.setText(CalterexWaiterUtils.getComboNumTagString(num));
                        }
                    }, combo.getName()).show();
                }
            }
        });

        // The top divider is flush on the first row and inset 15dp on the others; with three
        // combos, row 0 is flush, rows 1 and 2 are inset, and only row 2 shows the bottom divider.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.topDivider.getLayoutParams();
        if (position == 0)
        {
            layoutParams.leftMargin = CalterexWaiterUtils.dp2px(0f);
        }
        else
        {
            layoutParams.leftMargin = CalterexWaiterUtils.dp2px(15f);
        }

        if (position == this.getCount() - 1)
        {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.bottomDivider.setVisibility(View.GONE);
        }

        // Selection visuals are restored from the singleton because a recycled view still carries
        // the previous row's state; require returns the stored quantity for the tag.
        if (ComboSelector.getInstance().isSelected(position))
        {
            holder.base.setBackgroundResource(R.drawable.ripple_menu_selected);
            holder.check.setChecked(true);
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setText(CalterexWaiterUtils.getComboNumTagString(ComboSelector.getInstance().require(position)));
        }
        else
        {
            holder.base.setBackgroundResource(R.drawable.ripple);
            holder.check.setChecked(false);
            holder.tag.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches one row's child views so getView avoids repeated findViewById lookups.
     */
    private class SetComboAdapterViewHolder
    {
        public View base;

        public View topDivider;
        public View bottomDivider;

        public CheckBox check;
        public TextView name;
        public TextView tag;
        public TextView remark;
        public TextView price;
        public TextView sizeNum;
        public TextView usedNum;
    }

    public boolean isSearching()
    {
        return searching;
    }

    public void setSearching(boolean searching)
    {
        this.searching = searching;
    }
}
