/*
 * Lists the combos held by the ComboEditor singleton in a ListView, with an add entry in row 0
 * that is hidden while editing or searching. getView inflates each row fresh and fills it from the
 * combo at the matching ComboEditor index. Its click handler either reports the combo to the
 * OnComboSelectedListener or, in editing mode, toggles that index in the selected array.
 * getSelectedCombos reads the array back against ComboEditor, so array slots and ComboEditor
 * indexes must line up, and the array is sized only once, in the constructor.
 */
package com.calterex.braecowaiter.Controllers.Me.Combo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.GroupType;
import com.calterex.braecowaiter.Model.ComboEditor;
import com.calterex.braecowaiter.Model.DiscountCombo;
import com.calterex.braecowaiter.Model.Group;
import com.calterex.braecowaiter.Model.StaticCombo;
import com.calterex.braecowaiter.R;

import java.util.ArrayList;

public class MeFragmentComboAdapter extends BaseAdapter {
    /**
     * One flag per ComboEditor index, sized when the adapter is built; slot 0 belongs to the add
     * entry and no click ever sets it.
     */
    private boolean[] selected;
    private OnComboSelectedListener onComboSelectedListener;
    private boolean editing = false; // 当前是否正在编辑
    private boolean searching = false; // 当前是否正在查找

    public MeFragmentComboAdapter(OnComboSelectedListener onComboSelectedListener, boolean searching) {
        this.onComboSelectedListener = onComboSelectedListener;
        this.searching = searching;
        selected = new boolean[ComboEditor.getInstance().size()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
    }

    @Override
    public int getCount() {
        // ComboEditor index 0 is shown as the add row, so with 5 entries the list has 5 rows
        // normally and 4 while editing or searching, when that row is dropped.
        return ComboEditor.getInstance().size() - ((!editing && !searching) ? 0 : 1);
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
    public View getView(int rowIndex, View convertView, ViewGroup parent) {
        View view;

        // 正在编辑或查找时，第一个Item不显示
        int position = (editing || searching) ? (rowIndex + 1) : rowIndex;
        // convertView is ignored, so every call builds a new holder and view and nothing carries
        // over between rows; position is the ComboEditor index, so rowIndex 0 while editing maps
        // to index 1.
        final ComboAdapterViewHolder holder = new ComboAdapterViewHolder();

        if (position == 0) {
            // add & edit按钮
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_fragment_combo_add, null);
            // The add-row layout only has base and a bottom divider; the other holder fields stay
            // null and are not touched in this branch.
            holder.base = view.findViewById(R.id.base);
            holder.bottomDivider = view.findViewById(R.id.divider);
        } else {
            // 具体的套餐
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_fragment_combo, null);
            holder.base = view.findViewById(R.id.base);
            holder.topDivider = view.findViewById(R.id.top_divider);
            holder.bottomDivider = view.findViewById(R.id.bottom_divider);
            holder.check = (CheckBox) view.findViewById(R.id.check);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.remark = (TextView) view.findViewById(R.id.remark);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.sizeNum = (TextView) view.findViewById(R.id.size_num);
            holder.usedNum = (TextView) view.findViewById(R.id.used_num);
        }

        if (position == 0) {
            // position == 0的情况下设置事件
            holder.base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onComboSelectedListener != null) {
                        onComboSelectedListener.selected(null, true);
                    }
                }
            });
        } else {
            // 获得具体的套餐
            final Group combo = ComboEditor.getInstance().get(position);

            holder.name.setText(combo.getName());
            holder.remark.setText(combo.getRemark());
            // An empty remark is set to GONE instead of showing an empty TextView.
            if ("".equals(holder.remark.getText().toString())) {
                holder.remark.setVisibility(View.GONE);
            } else {
                holder.remark.setVisibility(View.VISIBLE);
            }

            // 计算套餐的使用情况
            holder.usedNum.setText(String.valueOf(combo.getBelongTo().size()));
            holder.sizeNum.setText(String.valueOf(combo.getContentSize()));

            // 设置价格文字
            if (GroupType.DISCOUNT_COMBO.equals(combo.getGroupType())) {
                // Group types other than discount or static combos leave the price text as the
                // layout inflated it.
                holder.price.setText("折扣计算，" + ((DiscountCombo) combo).getDiscountString());
            } else if (GroupType.STATIC_COMBO.equals(combo.getGroupType())) {
                holder.price.setText("固定价格，" + ((StaticCombo) combo).getPriceString());
            }

            // The ComboEditor index is copied into a final local so the click handler can index
            // selected.
            final int i = position;
            holder.base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editing) {
                        // 反转勾选状态
                        holder.check.toggle();
                        // Flips the flag for this index; the checkbox and background are switched
                        // here directly rather than through a redraw.
                        selected[i] = !selected[i] ? true : false;

                        // 改变背景
                        if (selected[i]) {
                            holder.base.setBackgroundResource(R.drawable.ripple_menu_selected);
                        } else {
                            holder.base.setBackgroundResource(R.drawable.ripple);
                        }
                    } else {
                        if (onComboSelectedListener != null) {
                            // Outside editing mode a click hands the combo itself to the listener.
                            onComboSelectedListener.selected(combo, false);
                        }
                    }
                }
            });

            // 设置分隔线
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.topDivider.getLayoutParams();
            // The first combo row (index 1) gets a full-width top divider; every later row starts
            // 15dp in.
            if (position == 1) {
                layoutParams.leftMargin = CalterexWaiterUtils.dp2px(0);
            } else {
                layoutParams.leftMargin = CalterexWaiterUtils.dp2px(15);
            }

            // 设置最后一行
            if (rowIndex == getCount() - 1) {
                // Only the last visible row shows its bottom divider; getCount already leaves out
                // the hidden add row.
                holder.bottomDivider.setVisibility(View.VISIBLE);
            } else {
                holder.bottomDivider.setVisibility(View.GONE);
            }

            // 是否显示checkbox
            if (editing) {
                holder.check.setVisibility(View.VISIBLE);
                // A row rebuilt during editing restores its checkbox and background from selected,
                // so choices survive notifyDataSetChanged.
                if (selected[position]) {
                    holder.base.setBackgroundResource(R.drawable.ripple_menu_selected);
                    holder.check.setChecked(true);
                } else {
                    holder.base.setBackgroundResource(R.drawable.ripple);
                    holder.check.setChecked(false);
                }
            } else {
                // Outside editing the checkbox is hidden but selected keeps its flags, so leaving
                // and re-entering edit mode shows the earlier picks.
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
        // Redraws so rows pick up the checkbox visibility and the shifted row mapping.
        notifyDataSetChanged();
    }

    public boolean isSearching() {
        return searching;
    }

    public void setSearching(boolean searching) {
        // Unlike setEditing this does not refresh the list, so the new count and row mapping only
        // show once the list is redrawn.
        this.searching = searching;
    }

    // 获得选择了的Combo
    public ArrayList<Group> getSelectedCombos() {
        ArrayList<Group> selectedCombos = new ArrayList<>();
        // Walks every index, slot 0 included, and returns the ticked combos in ComboEditor order,
        // or an empty list if none are ticked.
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                selectedCombos.add(ComboEditor.getInstance().get(i));
            }
        }
        return selectedCombos;
    }

    // 辅助viewholder
    private class ComboAdapterViewHolder {
        public View base;
        public View topDivider;
        public View bottomDivider;
        public CheckBox check;
        public TextView name;
        public TextView remark;
        public TextView price;
        public TextView sizeNum;
        public TextView usedNum;
    }

    // 监听
    public interface OnComboSelectedListener {
        /**
         * combo is null and add is true for the add row; otherwise combo is the tapped row's group
         * and add is false.
         */
        void selected(Group combo, boolean add);
    }
}
