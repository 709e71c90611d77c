/*
 * Lists the entries of the shared PropertyEditor singleton as rows, with row 0 used as an "add"
 * row, and lets the user either open a property or, in editing mode, tick several. getCount and
 * getView both shift by one while editing or searching, so the add row disappears and row r shows
 * entry r+1. Taps go to OnPropertySelectedListener. Ticks are only recorded in a flag array, which
 * getSelectedProperties later reads back against the same PropertyEditor indexes.
 */
package com.calterex.braecowaiter.Controllers.Me.Property;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.Property;
import com.calterex.braecowaiter.Model.PropertyEditor;
import com.calterex.braecowaiter.R;

import java.util.ArrayList;

public class MeFragmentPropertyAdapter extends BaseAdapter {
    private OnPropertySelectedListener onPropertySelectedListener;
    private boolean editing = false;
    /**
     * One flag per PropertyEditor index, sized once in the constructor. Index 0 belongs to the add
     * row, and no click here ever sets it.
     */
    private boolean[] selected;
    private boolean searching = false;

    public MeFragmentPropertyAdapter(OnPropertySelectedListener onPropertySelectedListener, boolean searching) {
        this.onPropertySelectedListener = onPropertySelectedListener;
        this.searching = searching;
        // 初始化被选中元素
        selected = new boolean[PropertyEditor.getInstance().size()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
    }

    @Override
    public int getCount() {
        // Example: with 5 editor entries the list shows 5 rows normally (the add row plus entries
        // 1-4). While editing or searching it shows 4 rows (entries 1-4 only).
        return PropertyEditor.getInstance().size() - (editing || searching ? 1 : 0);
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
    public View getView(int row, View convertView, ViewGroup parent) {
        // Maps the visible row to a PropertyEditor index. While editing or searching, row 0 shows
        // entry 1.
        int position = editing || searching ? row + 1 : row;
        View view;
        // A fresh holder and row are made on every call and convertView is not reused, so the
        // click listeners below capture this holder directly.
        PropertyAdapterViewHolder holder = new PropertyAdapterViewHolder();
        if (position == 0) { //  position为0的时候
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_fragment_property_add, null);
            holder.base = view.findViewById(R.id.base);
            holder.bottomDivider = view.findViewById(R.id.divider);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_fragment_property, null);

            holder.base = view.findViewById(R.id.base);

            holder.topDivider = view.findViewById(R.id.top_divider);
            holder.bottomDivider = view.findViewById(R.id.bottom_divider);

            holder.check = (CheckBox) view.findViewById(R.id.check);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.remark = (TextView) view.findViewById(R.id.remark);
            holder.sizeNum = (TextView) view.findViewById(R.id.size_num);
            holder.usedNum = (TextView) view.findViewById(R.id.used_num);
        }

        if (position == 0) { // position为0的时候
            holder.base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null property with isAdd true asks the listener to create a new property.
                    if (onPropertySelectedListener != null) onPropertySelectedListener.selected(null, true);
                }
            });
        } else {
            final Property property = PropertyEditor.getInstance().get(position);

            holder.name.setText(property.getName());
            holder.remark.setText(property.getRemark());
            holder.usedNum.setText(String.valueOf(property.getBelongTo().size()));
            holder.sizeNum.setText(String.valueOf(property.getContentSize()));

            // Copied to a final local so the listener indexes selected[] by editor position, not
            // by visible row.
            final int i = position;
            holder.base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editing) {
                        // Toggles the checkbox, the flag and the background together, without a
                        // full list refresh.
                        holder.check.toggle();
                        selected[i] = !selected[i];
                        if (selected[i]) {
                            holder.base.setBackgroundResource(R.drawable.ripple_menu_selected);
                        } else {
                            holder.base.setBackgroundResource(R.drawable.ripple);
                        }
                    } else if (onPropertySelectedListener != null) {
                        onPropertySelectedListener.selected(property, false);
                    }
                }
            });

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.topDivider.getLayoutParams();
            // The first property row's top divider runs full width; later rows indent it by 15dp.
            if (position == 1) layoutParams.leftMargin = CalterexWaiterUtils.dp2px(0f);
            else layoutParams.leftMargin = CalterexWaiterUtils.dp2px(15f);
            // Compares the visible row, not the editor position, so only the last row on screen
            // shows a bottom divider.
            if (row == getCount() - 1) holder.bottomDivider.setVisibility(View.VISIBLE);
            else holder.bottomDivider.setVisibility(View.GONE);

            // Ticks are redrawn from selected[] on each call, so they survive the refresh that
            // setEditing triggers.
            if (editing) {
                holder.check.setVisibility(View.VISIBLE);
                if (selected[position]) {
                    holder.base.setBackgroundResource(R.drawable.ripple_menu_selected);
                    holder.check.setChecked(true);
                } else {
                    holder.base.setBackgroundResource(R.drawable.ripple);
                    holder.check.setChecked(false);
                }
            } else {
                holder.base.setBackgroundResource(R.drawable.ripple);
                holder.check.setVisibility(View.GONE);
            }
        }

        return view;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        // The refresh is needed because getCount and the row mapping both depend on this flag.
        notifyDataSetChanged();
    }

    public boolean isSearching() {
        return searching;
    }

    public void setSearching(boolean searching) {
        // No refresh here; the new value is used the next time the list calls getCount or getView.
        this.searching = searching;
    }

    public ArrayList<Property> getSelectedProperties() {
        ArrayList<Property> properties = new ArrayList<>();
        // Returns ticked properties in PropertyEditor order, or an empty list if none are ticked.
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                properties.add(PropertyEditor.getInstance().get(i));
            }
        }
        return properties;
    }

    public interface OnPropertySelectedListener {
        void selected(Property property, boolean isAdd);
    }

    private class PropertyAdapterViewHolder {
        public View base;

        public View topDivider;
        public View bottomDivider;

        public CheckBox check;
        public TextView name;
        public TextView remark;
        public TextView sizeNum;
        public TextView usedNum;
    }
}
