/*
 * Backs the category-management list: row 0 is an add-category header, and each later row shows
 * one category from a private copy of CalterexWaiterApplication.allCategories. A parallel boolean
 * array holds each category row's tick. The hosting screen toggles editing and searching, calls
 * search() to refilter, and reads ticked categories back through getSelectedCategory(). None of
 * these calls redraws the list, so new state shows only when getView runs again. Taps and long
 * presses on every row go to one OnCategoryClickListener, which is told whether the header or a
 * category was hit.
 */
package com.calterex.braecowaiter.Controllers.Me.Category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.Category;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.UIs.ExpandableLayout;
import com.github.siyamed.shapeimageview.mask.PorterImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 分类管理页面Adapter：
 *
 */
public class MeFragmentCategoryAdapter extends BaseAdapter {

    /* 图片显示的size */
    private static final String SIZE = "?imageView2/1/w/" + CalterexWaiterUtils.dp2px(80) + "/h/" + CalterexWaiterUtils.dp2px(80);

    /**
     * For the header row, id is its position 0 and isAdd is true; for a category row, id is the
     * category's getId() and isAdd is false. A listener must therefore check isAdd before treating
     * id as a category id.
     */
    public static interface OnCategoryClickListener {
        public void onClick(int id, boolean isAdd);
        public void longClick(int id, boolean isAdd);
    }

    private OnCategoryClickListener onCategoryClickListener;

    /**
     * Copies allCategories entry by entry, so the rows keep this order until search() rebuilds
     * them. The flags array is then sized to match the copy.
     */
    public MeFragmentCategoryAdapter(OnCategoryClickListener listener) {
        onCategoryClickListener = listener;
        categories = new ArrayList<>();
        for (Category c : CalterexWaiterApplication.allCategories) {
            categories.add(c);
        }
        // checked[i] is the flag for categories.get(i); search() sizes it again for its list.
        checked = new boolean[categories.size()];
        for (int i = 0; i < checked.length; i++) checked[i] = false;
    }

    /**
     * Both flags take effect only in getView: editing shows the checkboxes and shifts row content,
     * and either flag collapses the add header.
     */
    private boolean isEditing = false, isSearching = false;
    private ArrayList<Category> categories;
    /**
     * Indexed by list position minus one, because row 0 is the header; it must stay the same
     * length as categories.
     */
    private boolean[] checked;

    /* 清空选中状态 */
    public void reset() {
        // Only clears the flags; checkboxes already on screen keep their look until getView binds
        // them again.
        for (int i = 0; i < checked.length; i++) checked[i] = false;
    }
    /**
     * Returns the live array, so the caller's writes change the selection. After search(), the
     * adapter holds a new array, and a reference taken earlier no longer tracks it.
     */
    public boolean[] getChecked() {
        return checked;
    }
    public boolean isEditing() {
        return isEditing;
    }
    public void setEditing(boolean editing) {
        isEditing = editing;
    }
    public boolean isSearching() {
        return isSearching;
    }
    public void setSearching(boolean searching) {
        isSearching = searching;
    }

    /* 得到所有被选中的分类 */
    public ArrayList<Category> getSelectedCategory() {
        ArrayList<Category> theDeletes = new ArrayList<>();
        // Walks flags and list together, so the result keeps list order; with nothing ticked it is
        // an empty list, not null.
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) theDeletes.add(categories.get(i));
        }
        return theDeletes;
    }

    /* 搜索分类 */
    public void search(String categoryName) {
        // Rebuilds the list from allCategories. An empty string matches every category; anything
        // else is a case-sensitive substring match. categoryName must be non-null whenever any
        // category exists. The rows move, so the flags start again unticked.
        categories = new ArrayList<>();
        for (Category c : CalterexWaiterApplication.allCategories) {
            if ("".equals(categoryName) || c.getName().contains(categoryName)) {
                categories.add(c);
            }
        }
        checked = new boolean[categories.size()];
    }

    @Override
    public int getCount() {
        // One extra row for the add header; with no categories the list still shows the header
        // alone.
        return categories.size() + 1;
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
        CategorySettingsViewHolder holder = null;
        CategorySettingsFirstViewHolder firstHolder = null;
        if (position == 0) {
            firstHolder = new CategorySettingsFirstViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_settings_first, null);
            firstHolder.expandableLayout = (ExpandableLayout) convertView.findViewById(R.id.expandable_layout);
            firstHolder.base = convertView.findViewById(R.id.base);
            convertView.setTag(R.layout.item_category_settings_first, firstHolder);
        } else {
            holder = new CategorySettingsViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_settings, null);
            holder.topPadding = convertView.findViewById(R.id.top_padding);
            holder.topDivider = convertView.findViewById(R.id.top_divider);
            holder.base = convertView.findViewById(R.id.base);
            holder.move = convertView.findViewById(R.id.move);
            holder.image = (PorterImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.tailDivider = convertView.findViewById(R.id.tail_divider);
            holder.check = (CheckBox) convertView.findViewById(R.id.check);
            holder.tailPadding = convertView.findViewById(R.id.tail_padding);
        }
        if (position == 0) {
            // The header collapses at once, without animation, while editing or searching, and
            // expands otherwise.
            if ((!isEditing) && (!isSearching)) {
                firstHolder.expandableLayout.showImmediately();
            } else {
                firstHolder.expandableLayout.hideImmediately();
            }
            firstHolder.base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCategoryClickListener.onClick(position, true);
                }
            });
            firstHolder.base.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onCategoryClickListener.longClick(position, true);
                    return true;
                }
            });
        } else {
            // Padding and dividers bracket the block of category rows: only position 1 gets the
            // top pair, and only getCount() - 1 gets the tail pair. With a single category,
            // position 1 is both and shows all four.
            if (position == 1) {
                holder.topPadding.setVisibility(View.VISIBLE);
                holder.topDivider.setVisibility(View.VISIBLE);
            } else {
                holder.topPadding.setVisibility(View.GONE);
                holder.topDivider.setVisibility(View.GONE);
            }
            if (position == getCount() - 1) {
                holder.tailPadding.setVisibility(View.VISIBLE);
                holder.tailDivider.setVisibility(View.VISIBLE);
            } else {
                holder.tailPadding.setVisibility(View.GONE);
                holder.tailDivider.setVisibility(View.GONE);
            }
            if (isEditing) {
                // In edit mode the movable content is pushed 40dp right to make room for the
                // checkbox. Outside edit mode the margin returns to zero and the box is hidden.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.move.getLayoutParams();
                layoutParams.setMargins(CalterexWaiterUtils.dp2px(40), 0, 0, 0);
                holder.move.setLayoutParams(layoutParams);
                holder.check.setVisibility(View.VISIBLE);
                holder.check.setChecked(checked[position - 1]);
            } else {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.move.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                holder.move.setLayoutParams(layoutParams);
                holder.check.setVisibility(View.GONE);
            }
            // p turns the list position into an index for categories and checked; for example,
            // position 3 shows categories.get(2) and its flag checked[2].
            final int p = position - 1;
            // The size suffix is appended to the stored picture URL, and empty_meal is shown while
            // loading and on error.
            Picasso.with(parent.getContext())
                    .load(categories.get(p).getPicture() + SIZE)
                    .placeholder(R.drawable.empty_meal)
                    .error(R.drawable.empty_meal)
                    .resize(CalterexWaiterUtils.dp2px(80), CalterexWaiterUtils.dp2px(80))
                    .into(holder.image);
            holder.name.setText(categories.get(p).getName());
            holder.num.setText("餐品数：" + categories.get(p).getAllMeals().size());
            final CategorySettingsViewHolder finalHolder = holder;
            holder.base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tick flips before the listener runs, so a listener calling
                    // getSelectedCategory() already sees the new state. Outside edit mode, only
                    // the listener is notified.
                    if (isEditing()) {
                        checked[p] = !checked[p];
                        finalHolder.check.setChecked(checked[p]);
                    }
                    onCategoryClickListener.onClick(categories.get(p).getId(), false);
                }
            });
            // A long press toggles exactly as a tap does and consumes the event by returning true.
            holder.base.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (isEditing()) {
                        checked[p] = !checked[p];
                        finalHolder.check.setChecked(checked[p]);
                    }
                    onCategoryClickListener.longClick(categories.get(p).getId(), false);
                    return true;
                }
            });
        }
        return convertView;
    }

    private class CategorySettingsViewHolder {
        public View topPadding, topDivider, base, move, tailDivider, tailPadding;
        public PorterImageView image;
        public TextView name, num;
        public CheckBox check;

    }

    public class CategorySettingsFirstViewHolder {
        public ExpandableLayout expandableLayout;
        public View base;
    }
}
