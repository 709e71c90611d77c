/*
 * Draws the category list as rows that report their position when the name is tapped; selection is
 * left to the caller through select. The selected row shows its head marker on a white background
 * with no right border. Other rows use the category background colour and show the right border.
 * Every call reads the count and names from the shared static list, so the rows follow its current
 * contents on each redraw.
 */
package com.calterex.braecowaiter.Controllers.Me.Menu;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.Category;
import com.calterex.braecowaiter.R;

import me.grantland.widget.AutofitTextView;

/**
 * Left-hand category list built from CalterexWaiterApplication.allCategories. One row is highlighted
 * as selected, and that is position 0 at start.
 */
public class MeFragmentMenuCategoryAdapter extends BaseAdapter {
    /**
     * Must stay within allCategories for getSelectedCategory to succeed.
     */
    private int selectedPosition = 0;
    /**
     * When true, the last row gets a tall border strip along its right edge.
     */
    private boolean showTailPadding = false;

    private OnCategoryClickListener mListener;

    public MeFragmentMenuCategoryAdapter(OnCategoryClickListener l, boolean showTailPadding) {
        mListener = l;
        this.showTailPadding = showTailPadding;
    }

    @Override
    public int getCount() {
        return CalterexWaiterApplication.allCategories.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        CategoryViewHolder holder;
        if (view == null) {
            holder = new CategoryViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category, null);
            holder.background = (FrameLayout) view.findViewById(R.id.background);
            holder.head = view.findViewById(R.id.head);
            holder.name = (AutofitTextView) view.findViewById(R.id.name);
            holder.rightBorder = view.findViewById(R.id.right_border);
            holder.paddingRightBorder = view.findViewById(R.id.padding_right_border);
            view.setTag(holder);
        } else {
            holder = (CategoryViewHolder) view.getTag();
        }

        // A recycled view may have been the last row before, so every row resets the strip. The
        // last row, when showTailPadding is set, gets a strip 0.5 dp wide and 120 dp tall. Every
        // other row gets a zero-height strip that takes no space.
        if (position == getCount() - 1 && showTailPadding) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(CalterexWaiterUtils.dp2px(0.5f), CalterexWaiterUtils.dp2px(120));
            params.gravity = Gravity.END;
            holder.paddingRightBorder.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(CalterexWaiterUtils.dp2px(0.5f), 0);
            params.gravity = Gravity.END;
            holder.paddingRightBorder.setLayoutParams(params);
        }

        Category c = CalterexWaiterApplication.allCategories.get(position);
        holder.name.setText(c.getCategoryShownName());
        // Only the name text is clickable, and the final position is captured so each bind reports
        // the row it now shows. Tapping does not select the row; the listener has to call select.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.categoryClick(position);
                }
            }
        });

        // Both branches set all three views, since a recycled row may have been the selected one.
        if (position != selectedPosition) {
            holder.head.setVisibility(View.GONE);
            holder.background.setBackgroundResource(R.color.category_background);
            holder.rightBorder.setVisibility(View.VISIBLE);
        } else {
            holder.head.setVisibility(View.VISIBLE);
            holder.background.setBackgroundResource(R.color.white);
            holder.rightBorder.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Redraws every visible row so the old and the new selected rows swap styling.
     */
    public void select(int position) {
        selectedPosition = position;
        this.notifyDataSetChanged();
    }

    public Category getSelectedCategory() {
        return CalterexWaiterApplication.allCategories.get(selectedPosition);
    }

    public interface OnCategoryClickListener {
        public void categoryClick(int position);
    }

    private class CategoryViewHolder {
        public FrameLayout background;
        public View head;
        public AutofitTextView name;
        public View rightBorder;
        public View paddingRightBorder;
    }
}
