/*
 * Lists the option groups of the current set, one row per group in SetCart. Each row shows the
 * group name and its required count, which is hidden for optional groups. It also shows the
 * current selected count with its background, a list of the distinct sub-meals already chosen, and
 * an expandable list of every sub-meal built with ServiceMenuFragmentSetSubAdapter. The collapsed
 * state of each group is kept in a map keyed by position, so recycled rows are restored correctly.
 * When a nested adapter reports a change, the row refreshes itself and forwards the event to the
 * activity. A group also collapses on its own once its maximum is reached.
 */
package com.calterex.braecowaiter.Controllers.Service.Menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.SetCart;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.UIs.ExpandableLayout;
import com.calterex.braecowaiter.UIs.ExpandedListView;
import com.calterex.braecowaiter.UIs.UnClickableExpandedListView;

import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

public class ServiceMenuFragmentSetAdapter extends BaseAdapter {

    private Meal set;
    /**
     * Collapsed flag per group position. A missing key counts as expanded, so every group starts
     * open.
     */
    private HashMap<Integer, Boolean> hide;
    private OnSubMealSelectedListener onSubMealSelectedListener;

    public ServiceMenuFragmentSetAdapter(Meal set, OnSubMealSelectedListener onSubMealSelectedListener) {
        this.set = set;
        this.onSubMealSelectedListener = onSubMealSelectedListener;
        this.hide = new HashMap<>();
    }

    @Override
    public int getCount() {
        // The row count comes from SetCart, not from the Meal passed to the constructor.
        return SetCart.getInstance().groupSize();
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
        SetAdapterViewHolder viewHolder;
        // Child views are looked up only when a row is first inflated. After that, recycled rows
        // reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_set_combo_select, null);
            viewHolder = new SetAdapterViewHolder();
            viewHolder.headDivider = convertView.findViewById(R.id.head_divider);
            viewHolder.title = convertView.findViewById(R.id.combo);
            viewHolder.name = (AutofitTextView) convertView.findViewById(R.id.name);
            viewHolder.num = (AutofitTextView) convertView.findViewById(R.id.num);
            viewHolder.selected = (AutofitTextView) convertView.findViewById(R.id.selected);
            viewHolder.triangle = convertView.findViewById(R.id.triangle);
            viewHolder.unClickableExpandedListView = (UnClickableExpandedListView) convertView.findViewById(R.id.selected_meal);
            viewHolder.expandableLayout = (ExpandableLayout) convertView.findViewById(R.id.expandable_layout);
            viewHolder.expandedListView = (ExpandedListView) convertView.findViewById(R.id.list_view);
            viewHolder.tailDivider = convertView.findViewById(R.id.tail_divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SetAdapterViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(SetCart.getInstance().getGroupName(position));
        if (SetCart.getInstance().isOptional(position)) {
            viewHolder.num.setVisibility(View.GONE);
        } else {
            viewHolder.num.setVisibility(View.VISIBLE);
            viewHolder.num.setText(SetCart.getInstance().getSelectNumber(position));
        }
        viewHolder.selected.setText(SetCart.getInstance().getCurrentSubMealNumber(position));
        viewHolder.selected.setBackgroundResource(SetCart.getInstance().getCurrentSubMealRes(position));

        // A final copy so the anonymous listeners below can refer to this row's views.
        final SetAdapterViewHolder holder = viewHolder;
        // Taps are ignored while an expand or collapse animation runs, which keeps the map and the
        // layout in step. The rotation reads hided before the map is flipped, so it uses the old
        // state. For example, an expanded group calls hide(), the triangle turns from 0 to 180,
        // and then the flag becomes true.
        final View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!holder.expandableLayout.isAnimationRunning()) {
                    if (hided(position)) {
                        holder.expandableLayout.show();
                    } else {
                        holder.expandableLayout.hide();
                    }
                    CalterexWaiterUtils.createRotateAnimator(holder.triangle, hided(position) ? 180f : 0f, hided(position) ? 0f : 180f).start();
                    hide.put(position, !hided(position));
                }
            }
        };

        // A fresh adapter over this group's distinct chosen sub-meals is built on every bind.
        final ServiceMenuFragmentSetSelectedAdapter selectedAdapter = new ServiceMenuFragmentSetSelectedAdapter(SetCart.getInstance().getDiffSubMeals(position));
        viewHolder.unClickableExpandedListView.setAdapter(selectedAdapter);
        updateSelectedMeals(viewHolder.unClickableExpandedListView, selectedAdapter);

        ServiceMenuFragmentSetSubAdapter subAdapter = new ServiceMenuFragmentSetSubAdapter(position, new ServiceMenuFragmentSetSubAdapter.OnSubMealSelectedListener() {
            @Override
            public void selected(int num) {
                holder.selected.setText(SetCart.getInstance().getCurrentSubMealNumber(position));
                holder.selected.setBackgroundResource(SetCart.getInstance().getCurrentSubMealRes(position));
                // num is the first value from SetCart's add or remove result. When the maximum is
                // 0 the group never auto-collapses. For example, with max 2, reaching num 2 while
                // the group is expanded runs the title toggle, which collapses it.
                int max = SetCart.getInstance().getMaxSubMealNumber(position);
                if (max != 0) {
                    if (num >= max) {
                        if (!hided(position)) {
                            mOnClickListener.onClick(holder.triangle);
                        }
                    }
                }
                // The activity refreshes the total first, then the chosen-meals list is refreshed
                // or hidden.
                onSubMealSelectedListener.selected();
                updateSelectedMeals(holder.unClickableExpandedListView, selectedAdapter);
            }
        });

        viewHolder.expandedListView.setAdapter(subAdapter);

        // The state is restored without animation, because a recycled view may still show another
        // position's state.
        if (hided(position)) {
            viewHolder.expandableLayout.hideImmediately();
        } else {
            viewHolder.expandableLayout.showImmediately();
        }
        // 180 means collapsed and 0 means expanded, matching the end values of the toggle
        // animation.
        viewHolder.triangle.setRotation(hided(position) ? 180f : 0f);
        viewHolder.title.setOnClickListener(mOnClickListener);

        // Only the first row hides the head divider, and only the last row shows the tail divider.
        if (position == 0) {
            viewHolder.headDivider.setVisibility(View.GONE);
        } else {
            viewHolder.headDivider.setVisibility(View.VISIBLE);
        }
        if (position == getCount() - 1) {
            viewHolder.tailDivider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tailDivider.setVisibility(View.GONE);
        }
        return convertView;
    }



    /**
     * Hides the chosen-meals list when it is empty. Only a non-empty list is made visible and told
     * to redraw.
     */
    private void updateSelectedMeals(View view, ServiceMenuFragmentSetSelectedAdapter adapter) {
        if (adapter.getCount() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    private boolean hided(int position) {
        // The containsKey check comes first, so a missing key never reaches the unboxing of a null
        // Boolean.
        return hide.containsKey(position) && hide.get(position);
    }

    /**
     * Implemented by the activity, which re-reads the set price on each call.
     */
    public interface OnSubMealSelectedListener {
        void selected();
    }

    private class SetAdapterViewHolder {
        public View headDivider;
        public View title;
        public AutofitTextView name;
        public AutofitTextView num;
        public AutofitTextView selected;
        public View triangle;
        public UnClickableExpandedListView unClickableExpandedListView;
        public ExpandableLayout expandableLayout;
        public ExpandedListView expandedListView;
        public View tailDivider;
    }
}
