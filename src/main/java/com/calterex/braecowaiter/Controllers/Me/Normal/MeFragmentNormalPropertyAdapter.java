/*
 * Binds the rows of the property list directly to the PropertySelector singleton. The row count
 * and each row's property come from it by position, and a tap on a row changes that position's
 * selection there and repaints the row. getItem and getItemId return placeholders, so callers read
 * data through PropertySelector rather than through the adapter. The searching flag is only stored
 * here, for the hosting activity to read through isSearching.
 */
package com.calterex.braecowaiter.Controllers.Me.Normal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.Property;
import com.calterex.braecowaiter.Model.PropertySelector;
import com.calterex.braecowaiter.R;

public class MeFragmentNormalPropertyAdapter extends BaseAdapter {

    /**
     * Fixed when the adapter is built; the property activity builds a new adapter on each search
     * change, so the flag describes the change that produced this adapter.
     */
    private boolean searching = false;

    public MeFragmentNormalPropertyAdapter(boolean searching) {
        this.searching = searching;
    }

    @Override
    public int getCount() {
        return PropertySelector.getInstance().size();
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final NormalPropertyAdapterViewHolder viewHolder;
        // Rows are recycled: a new view is inflated only when none is offered, and its child views
        // are cached in the tag so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new NormalPropertyAdapterViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_fragment_normal_property, null);
            viewHolder.base = convertView.findViewById(R.id.base);
            viewHolder.topDivider = convertView.findViewById(R.id.top_divider);
            viewHolder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
            viewHolder.check = (CheckBox) convertView.findViewById(R.id.check);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.remark = (TextView) convertView.findViewById(R.id.remark);
            viewHolder.sizeNum = (TextView) convertView.findViewById(R.id.size_num);
            viewHolder.usedNum = (TextView) convertView.findViewById(R.id.used_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NormalPropertyAdapterViewHolder) convertView.getTag();
        }

        Property property = PropertySelector.getInstance().get(position);
        viewHolder.name.setText(property.getName());
        viewHolder.remark.setText(property.getRemark());
        // The used count is the size of the property's belongTo collection; the size column shows
        // its content size.
        viewHolder.usedNum.setText(String.valueOf(property.getBelongTo().size()));
        viewHolder.sizeNum.setText(String.valueOf(property.getContentSize()));

        // The listener is replaced on every bind because a recycled view may now show another
        // position.
        final NormalPropertyAdapterViewHolder clickedHolder = viewHolder;
        viewHolder.base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selected updates the state for this position in PropertySelector; the row then
                // repaints from isSelected in place, without notifyDataSetChanged.
                PropertySelector.getInstance().selected(position);
                if (PropertySelector.getInstance().isSelected(position)) {
                    clickedHolder.base.setBackgroundResource(R.drawable.ripple_menu_selected);
                    clickedHolder.check.setChecked(true);
                } else {
                    clickedHolder.base.setBackgroundResource(R.drawable.ripple);
                    clickedHolder.check.setChecked(false);
                }
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.topDivider.getLayoutParams();
        // The first row's top divider spans the full width and later ones are inset 15dp; only the
        // last row shows a bottom divider, which closes the list.
        if (position == 0) {
            layoutParams.leftMargin = CalterexWaiterUtils.dp2px(0);
        } else {
            layoutParams.leftMargin = CalterexWaiterUtils.dp2px(15);
        }

        if (position == getCount() - 1) {
            viewHolder.bottomDivider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bottomDivider.setVisibility(View.GONE);
        }

        // Background and checkbox are set on both branches so a recycled row does not keep a
        // previous position's selection look.
        if (PropertySelector.getInstance().isSelected(position)) {
            viewHolder.base.setBackgroundResource(R.drawable.ripple_menu_selected);
            viewHolder.check.setChecked(true);
        } else {
            viewHolder.base.setBackgroundResource(R.drawable.ripple);
            viewHolder.check.setChecked(false);
        }

        return convertView;
    }

    private class NormalPropertyAdapterViewHolder {
        public View base;
        public View topDivider;
        public View bottomDivider;
        public CheckBox check;
        public TextView name;
        public TextView remark;
        public TextView sizeNum;
        public TextView usedNum;
    }

    public boolean isSearching() {
        return searching;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }
}
