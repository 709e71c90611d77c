/*
 * Feeds a pinned-section ListView with one header row followed by every entry of the NormalEditor
 * singleton, which mixes categories and meals; list position n maps to editor index n-1. getView
 * builds each row from scratch, picks the header, category or meal layout by that index, and
 * connects clicks to the OnMealClickListener. In editing mode, meal rows show checkboxes backed by
 * the checked array, which is indexed by editor index, and category rows offer a select-all
 * action; getSelectedMeal reads that array back. The header collapses while editing or searching.
 */
package com.calterex.braecowaiter.Controllers.Me.Normal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.Category;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.NormalEditor;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.UIs.ExpandableLayout;
import com.github.siyamed.shapeimageview.mask.PorterImageView;
import com.hb.views.PinnedSectionListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

/**
 * Serves several row kinds to PinnedSectionListView; getItem returns null and getItemId returns 0,
 * so rows are known only by position.
 */
public class MeFragmentNormalAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    public interface OnMealClickListener {
        void onClick(int m, boolean header);

        void longClick(int m, boolean header);
    }

    /**
     * Suffix added to each meal picture URL, carrying the 80dp size converted to pixels as the w
     * and h values; it is computed once, when the class loads.
     */
    private final static String SIZE = "?imageView2/1/w/" + CalterexWaiterUtils.dp2px(80.0f) + "/h/" + CalterexWaiterUtils.dp2px(80.0f);

    private OnMealClickListener onMealClickListener;

    /**
     * Flags indexed by editor index (list position minus one). This class never sets a slot at a
     * category index, so getSelectedMeal collects only meals.
     */
    private boolean[] checked;
    private boolean isEditing = false;
    private boolean isSearching = false;

    /**
     * Clears every flag without refreshing the list; rows show the change once they are redrawn.
     */
    public void reset() {
        for (int i = 0; i < checked.length; i++) {
            checked[i] = false;
        }
    }

    /**
     * Returns the array itself, so changes made through it change this adapter's selection.
     */
    public boolean[] getChecked() {
        return checked;
    }

    public boolean isEditing() {
        return isEditing;
    }

    /**
     * Neither mode setter refreshes rows; the new mode shows on the next getView calls.
     */
    public void setEditing(boolean editing) {
        this.isEditing = editing;
    }

    public boolean isSearching() {
        return isSearching;
    }

    public void setSearching(boolean searching) {
        this.isSearching = searching;
    }

    public MeFragmentNormalAdapter(OnMealClickListener onMealClickListener) {
        this.onMealClickListener = onMealClickListener;
        // Sized from the editor's size when the adapter is built.
        checked = new boolean[NormalEditor.getInstance().size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = false;
        }
    }

    /**
     * View references for one row; only the fields of the inflated row kind are set, and category
     * rows use name for the section title and qi for the select-all control.
     */
    private class MenuAdapterViewHolder {
        public View base;
        public PorterImageView image;
        public TextView name;
        public View rmb;
        public TextView price;
        public TextView qi;
        public AutofitTextView tag;
        public TextView tags;
        public FrameLayout original;
        public AutofitTextView originalPrice;
        public CheckBox check;
        public ExpandableLayout expandableLayout;
        public View divider;
    }

    public ArrayList<Meal> getSelectedMeal() {
        ArrayList<Meal> theSelected = new ArrayList<>();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                theSelected.add((Meal) NormalEditor.getInstance().get(i));
            }
        }
        return theSelected;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Rows whose view type is 1 stay pinned at the top while their section scrolls.
        return viewType == 1;
    }

    @Override
    public int getCount() {
        // One extra row for the header at position 0.
        return NormalEditor.getInstance().size() + 1;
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Shifts the position by one to get the editor index, so the header passes -1.
        return NormalEditor.getInstance().getItemViewType(position - 1);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // p is the editor index; -1 means the header row.
        final int p = position - 1;
        // A new holder and view are built on every call and convertView is never reused, so each
        // row starts from a freshly inflated layout.
        final MenuAdapterViewHolder holder = new MenuAdapterViewHolder();
        View view;
        if (p == -1) {
            // header
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_normal_settings_first, null);
            holder.base = view.findViewById(R.id.base);
            holder.expandableLayout = (ExpandableLayout) view.findViewById(R.id.expandable_layout);
            holder.divider = view.findViewById(R.id.tail_divider);
        } else if (NormalEditor.getInstance().isCategory(p)) {
            // category
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_normal_settings_section, null);
            holder.name = (TextView) view.findViewById(R.id.section);
            holder.qi = (TextView) view.findViewById(R.id.select_all);
        } else {
            // meal
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_normal_settings, null);
            holder.divider = view.findViewById(R.id.divider);
            holder.base = view.findViewById(R.id.base_ly);
            holder.image = (PorterImageView) view.findViewById(R.id.image);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.rmb = view.findViewById(R.id.rmb);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.qi = (TextView) view.findViewById(R.id.qi);
            holder.tags = (TextView) view.findViewById(R.id.tags);
            holder.tag = (AutofitTextView) view.findViewById(R.id.new_tags);
            holder.originalPrice = (AutofitTextView) view.findViewById(R.id.original_price);
            holder.original = (FrameLayout) view.findViewById(R.id.original);
            holder.check = (CheckBox) view.findViewById(R.id.check);
        }
        view.setTag(holder);

        if (p == -1) {
            // header
            if (isEditing || isSearching) {
                holder.expandableLayout.hideImmediately();
            } else {
                holder.expandableLayout.showImmediately();
            }
            // Header clicks report the list position (0) with header set to true; meal rows report
            // the meal id instead.
            holder.base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMealClickListener.onClick(position, true);
                }
            });
            holder.base.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMealClickListener.longClick(position, true);
                    return true;
                }
            });
            // The header's tail divider is always hidden.
            holder.divider.setVisibility(View.GONE);
        } else if (NormalEditor.getInstance().isCategory(p)) {
            // category
            holder.name.setText(((Category) NormalEditor.getInstance().get(p)).getName());
            // In editing mode the title's left padding grows from 10dp to 50dp and the select-all
            // control appears.
            if (isEditing) {
                holder.name.setPadding(CalterexWaiterUtils.dp2px(50.0f), 0, 0, 0);
                holder.qi.setVisibility(View.VISIBLE);
                holder.qi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selects every meal after this category up to the next category or the
                        // end, setting the flags rather than toggling them, and calls onClick once
                        // per meal. For example, a category at 0 followed by meals 1 to 3 and a
                        // category at 4 marks 1, 2 and 3 and makes three calls.
                        for (int i = p + 1; i < NormalEditor.getInstance().size() && !NormalEditor.getInstance().isCategory(i); i++) {
                            checked[i] = true;
                            onMealClickListener.onClick(((Meal) NormalEditor.getInstance().get(i)).getId(), false);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.name.setPadding(CalterexWaiterUtils.dp2px(10.0f), 0, 0, 0);
                holder.qi.setVisibility(View.GONE);
            }
        } else {
            // meal
            final Meal m = (Meal) NormalEditor.getInstance().get(p);
            // A meal directly after a category hides its divider but keeps its space.
            if (NormalEditor.getInstance().isCategory(p - 1)) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            // Requests the picture with the SIZE suffix, shows the empty-meal image while loading
            // or on failure, and resizes it to 80dp square.
            Picasso.with(parent.getContext()).load(m.getPicture() + SIZE).placeholder(R.drawable.empty_meal).error(R.drawable.empty_meal).resize(CalterexWaiterUtils.dp2px(80.0f), CalterexWaiterUtils.dp2px(80.0f)).into(holder.image);
            holder.name.setText(m.getCName());
            if (CalterexWaiterUtils.notNull(m.getDcTag())) {
                holder.tags.setVisibility(View.VISIBLE);
                holder.tags.setText(m.getDcTag());
            } else {
                holder.tags.setVisibility(View.GONE);
            }
            if (CalterexWaiterUtils.notNull(m.getTag())) {
                holder.tag.setVisibility(View.VISIBLE);
                holder.tag.setText(m.getTag());
            } else {
                holder.tag.setVisibility(View.INVISIBLE);
            }
            holder.price.setText(m.getPriceString());
            holder.qi.setText(m.getQi());
            if (m.showOriginalPrice()) {
                holder.original.setVisibility(View.VISIBLE);
                holder.originalPrice.setText(m.getOriginalPrice());
            } else {
                holder.original.setVisibility(View.GONE);
            }
            // The checkbox shows the stored flag only in editing mode.
            if (isEditing) {
                holder.check.setChecked(checked[p]);
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }
            holder.base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles the flag only in editing mode, but the listener always
                    // receives the meal id with header set to false; a long press does the same
                    // and consumes the event.
                    if (isEditing()) {
                        checked[p] = !checked[p];
                        holder.check.setChecked(checked[p]);
                    }
                    onMealClickListener.onClick(m.getId(), false);
                }
            });
            holder.base.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (isEditing()) {
                        checked[p] = !checked[p];
                        holder.check.setChecked(checked[p]);
                    }
                    onMealClickListener.longClick(m.getId(), false);
                    return true;
                }
            });
            // When isAble() is false, the meal's text, price and tags are hidden but keep their
            // layout space. Otherwise the tags and original price keep what was set above.
            if (m.isAble()) {
                CalterexWaiterUtils.visible(holder.name, holder.rmb, holder.price, holder.qi);
            } else {
                CalterexWaiterUtils.invisible(holder.name, holder.tag, holder.tags, holder.rmb, holder.price, holder.qi, holder.original);
            }
        }
        return view;
    }
}
