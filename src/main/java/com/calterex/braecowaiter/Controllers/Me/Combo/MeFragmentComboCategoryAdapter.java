/*
 * Builds one row per SubMenuManager category: a header with name, arrow and select-all button,
 * plus an ExpandableLayout holding a nested list of that category's items. All expand and
 * selection state lives in SubMenuManager, looked up by category position. getView only mirrors
 * that state into recycled views and wires clicks that write back to it. Each bind creates a fresh
 * MeFragmentComboMealAdapter, whose callback refreshes the select-all button.
 */
package com.calterex.braecowaiter.Controllers.Me.Combo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.SubMenuManager;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.UIs.ExpandableLayout;
import com.calterex.braecowaiter.UIs.ExpandedListView;

public class MeFragmentComboCategoryAdapter extends BaseAdapter {

    private boolean searching = false; // 当前是否正在查找

    @Override
    public int getCount() {
        return SubMenuManager.getInstance().categorySize();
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
        final ComboCategoryAdapterViewHolder holder;

        // Views are recycled through the tag; arrow, name, button, expand state, nested adapter
        // and listeners are all set again on every bind, so nothing from a previous category
        // survives.
        if (convertView == null) {
            holder = new ComboCategoryAdapterViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_fragment_combo_category, null);

            holder.cateogryLayout = convertView.findViewById(R.id.category_layout);
            holder.arrow = convertView.findViewById(R.id.arrow);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.selectAllButton = (TextView) convertView.findViewById(R.id.select_all);
            holder.expandableLayout = (ExpandableLayout) convertView.findViewById(R.id.expandable_layout);
            holder.listView = (ExpandedListView) convertView.findViewById(R.id.list_view);

            convertView.setTag(holder);
        } else {
            holder = (ComboCategoryAdapterViewHolder) convertView.getTag();
        }

        // 设置数据
        // 获得当前的状态
        final boolean isExpanded = SubMenuManager.getInstance().isCategoryExpanded(position);
        final boolean isSelectedAll = SubMenuManager.getInstance().isCategorySelected(position);

        // 设置显示的文字
        holder.arrow.setRotation(isExpanded ? 0 : -180);
        holder.name.setText(SubMenuManager.getInstance().categoryName(position));
        // 全选/取消全选
        if (isSelectedAll) {
            holder.selectAllButton.setBackgroundResource(R.drawable.button_unselect_all);
            holder.selectAllButton.setText("取消全选");
        } else {
            holder.selectAllButton.setBackgroundResource(R.drawable.button_select_all);
            holder.selectAllButton.setText("全选该品类");
        }
        // 是否需要收起
        if (isExpanded) {
            // Binding uses showImmediately and hideImmediately, while only the header click below
            // uses the animated show and hide.
            holder.expandableLayout.showImmediately();
        } else {
            holder.expandableLayout.hideImmediately();
        }

        // 设置监听
        final MeFragmentComboMealAdapter adapter = new MeFragmentComboMealAdapter(position, new MeFragmentComboMealAdapter.OnComboMealSelectedListener() {
            @Override
            public void selected() {
                updateSelectAllButton(holder, position);
            }
        });
        holder.listView.setAdapter(adapter);

        holder.cateogryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // keep using the method inside because the object can be changed while using
                if (!holder.expandableLayout.isAnimationRunning()) {
                    final boolean isExpanded = SubMenuManager.getInstance().isCategoryExpanded(position);
                    // 设置动画旋转角度
                    SubMenuManager.getInstance().setCategoryExpanded(position, !isExpanded);
                    // isExpanded is the state before the flip on the previous line: collapsing
                    // rotates the arrow 0 to 180, expanding 180 to 0.
                    CalterexWaiterUtils.createRotateAnimator(holder.arrow, isExpanded ? 0 : 180, isExpanded ? 180 : 0).start();
                    // 展开/收起
                    if (isExpanded) {
                        holder.expandableLayout.hide();
                    } else {
                        holder.expandableLayout.show();
                    }
                }
            }
        });
        holder.selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the opposite of the category's current selected state to selectCategory,
                // then redraws the nested list and the button so both show the new state.
                SubMenuManager.getInstance().selectCategory(position, !SubMenuManager.getInstance().isCategorySelected(position));
                adapter.notifyDataSetChanged();
                updateSelectAllButton(holder, position);
            }
        });

        return convertView;
    }

    /**
     * Reads the selection state fresh from SubMenuManager and sets the same texts and backgrounds
     * as getView.
     */
    private void updateSelectAllButton(ComboCategoryAdapterViewHolder holder, int position) {
        if (SubMenuManager.getInstance().isCategorySelected(position)) {
            holder.selectAllButton.setBackgroundResource(R.drawable.button_unselect_all);
            holder.selectAllButton.setText("取消全选");
        } else {
            holder.selectAllButton.setBackgroundResource(R.drawable.button_select_all);
            holder.selectAllButton.setText("全选该品类");
        }
    }

    public boolean isSearching() {
        return searching;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    // 辅助viewholder
    private class ComboCategoryAdapterViewHolder {
        public View cateogryLayout;
        public View arrow;
        public TextView name;
        public TextView selectAllButton;
        public ExpandableLayout expandableLayout;
        public ExpandedListView listView;
    }
}
