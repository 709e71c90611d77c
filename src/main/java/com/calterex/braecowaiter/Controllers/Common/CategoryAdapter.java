/*
 * Supplies the rows of a category list from the shared application-wide category list, showing
 * each category's name, the number of cart meals in it, and a highlighted look for one selected
 * row. Row views are reused through a holder kept in each view's tag. Taps on a name go to the
 * listener with the row position. select() moves the highlight and redraws, and
 * getSelectedCategory reads the shared list at that same index.
 */
package com.calterex.braecowaiter.Controllers.Common;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.Cart;
import com.calterex.braecowaiter.Model.Category;
import com.calterex.braecowaiter.R;

import me.grantland.widget.AutofitTextView;

/**
 * CategoryAdapter.java
 * <p></p>
 * 1. custom BaseAdapter Class for categories listView
 */
public class CategoryAdapter extends BaseAdapter {
    /**
     * The mListener will case the click event.
     */
    private OnCategoryClickListener mListener;

    /**
     * Starts at 0, so the first category is highlighted until select is called.
     */
    private int selectedPosition = 0;

    /**
     * When true, the last row's padding border is drawn 120dp tall instead of zero height.
     */
    private boolean showTailPadding = false;

    public interface OnCategoryClickListener {
        /**
         * Click event of categories list
         */
        void categoryClick(final int position);
    }

    /**
     * Registers a callback to be invoked when an item in this AdapterView has
     * been clicked.
     *
     * @param listener The callback that will be invoked.
     */
    public CategoryAdapter(final OnCategoryClickListener listener, boolean showTailPadding) {
        super();

        this.mListener = listener;
        this.showTailPadding = showTailPadding;
    }

    @Override
    public int getCount() {
        // Read live from the shared list each time, so changes to it show after the next redraw.
        return CalterexWaiterApplication.allCategories.size();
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
        CategoryViewHolder vh;

        // A view is inflated and its children looked up only when no recycled view is given. Later
        // binds reuse the holder stored in the tag.
        if (convertView == null) {
            vh = new CategoryViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, null);

            vh.background = (FrameLayout) convertView.findViewById(R.id.background);
            vh.head = convertView.findViewById(R.id.head);
            vh.name = (AutofitTextView) convertView.findViewById(R.id.name);
            vh.rightBorder = convertView.findViewById(R.id.right_border);
            vh.num = (TextView) convertView.findViewById(R.id.num);
            vh.paddingRightBorder = convertView.findViewById(R.id.padding_right_border);

            convertView.setTag(vh);
        } else
            vh = (CategoryViewHolder) convertView.getTag();

        // Both branches reset the layout params because views are recycled. A view that once held
        // the last row would otherwise keep its 120dp border. For example, with 5 categories and
        // padding on, only position 4 gets the tall border.
        if (position == getCount() - 1 && showTailPadding) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(CalterexWaiterUtils.dp2px(0.5f), CalterexWaiterUtils.dp2px(120));
            params.gravity = Gravity.END;
            vh.paddingRightBorder.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(CalterexWaiterUtils.dp2px(0.5f), 0);
            params.gravity = Gravity.END;
            vh.paddingRightBorder.setLayoutParams(params);
        }
        final Category c = CalterexWaiterApplication.allCategories.get(position);
        vh.name.setText(c.getCategoryShownName());
        // The listener is set again on every bind so a reused view reports its current position. A
        // null listener makes taps do nothing.
        vh.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.categoryClick(position);
            }
        });

        final int mealsNum = Cart.getInstance().getMealsNumberFromCategoryId(c.getId());
        // INVISIBLE rather than GONE keeps the badge's space, so names stay aligned whether or not
        // a count shows.
        if (mealsNum == 0)
            vh.num.setVisibility(View.INVISIBLE);
        else {
            vh.num.setVisibility(View.VISIBLE);
            vh.num.setText(String.valueOf(mealsNum));
        }

        // All three properties are set in both branches so a recycled row never keeps another
        // row's selected look.
        if (position != selectedPosition) {
            vh.head.setVisibility(View.GONE);
            vh.background.setBackgroundResource(R.color.category_background);
            vh.rightBorder.setVisibility(View.VISIBLE);
        } else {
            vh.head.setVisibility(View.VISIBLE);
            vh.background.setBackgroundResource(R.color.white);
            vh.rightBorder.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class CategoryViewHolder {
        public FrameLayout background;
        public View head;
        public AutofitTextView name;
        public View rightBorder;
        public TextView num;
        public View paddingRightBorder;
    }

    /**
     * Redraws every row so the old highlight is cleared. The position is not checked against the
     * list size here.
     */
    public void select(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public Category getSelectedCategory() {
        return CalterexWaiterApplication.allCategories.get(selectedPosition);
    }
}
