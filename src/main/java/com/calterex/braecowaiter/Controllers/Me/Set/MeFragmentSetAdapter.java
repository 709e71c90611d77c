/*
 * Turns the shared SetEditor singleton into a pinned-section list. Position 0 is a header row, and
 * each later position n shows SetEditor entry n-1 as either a category section row or a meal row.
 * A checked flag is kept for each SetEditor index. While editing mode is on, the flags are flipped
 * by meal taps or set by a section's select-all, and getSelectedMeal reads them back. Header
 * clicks report the list position with isPosition true; meal clicks report the meal id with
 * isPosition false, so the listener must branch on that flag. The editing and searching flags are
 * set by the owner and only show up in rows drawn afterwards.
 */
package com.calterex.braecowaiter.Controllers.Me.Set;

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
import com.calterex.braecowaiter.Model.SetEditor;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.UIs.ExpandableLayout;
import com.github.siyamed.shapeimageview.mask.PorterImageView;
import com.hb.views.PinnedSectionListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class MeFragmentSetAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private MeFragmentSetAdapter.OnMealClickListener onMealClickListener;

    /**
     * One flag per SetEditor index: flag p belongs to list position p+1.
     */
    private boolean[] checked;
    private boolean isEditing = false;
    private boolean isSearching = false;

    public MeFragmentSetAdapter(OnMealClickListener onMealClickListener) {
        this.onMealClickListener = onMealClickListener;
        // The length is fixed from SetEditor's size at construction, so SetEditor must already
        // hold its entries when the adapter is built.
        this.checked = new boolean[SetEditor.getInstance().size()];
        for (int i=0; i<checked.length; i++)
            checked[i] = false;
    }

    /**
     * Clears every flag but leaves the array length unchanged. Check boxes only copy the flags in
     * getView, so visible rows keep their old state until the list is redrawn.
     */
    public void reset() {
        for (int i=0; i<checked.length; i++)
            checked[i] = false;
    }

    /**
     * Returns the adapter's own array, so a caller's writes change what rows show on their next
     * redraw.
     */
    public boolean[] getChecked() {
        return checked;
    }

    public boolean isEditing() {
        return isEditing;
    }
    public void setEditing(boolean editing) {
        this.isEditing = editing;
    }

    public boolean isSearching() {
        return isSearching;
    }
    public void setSearching(boolean searching) {
        this.isSearching = searching;
    }

    /**
     * Walks the flags in index order and casts each flagged entry to Meal. Inside this adapter,
     * only meal indexes are set true. Example: flags [false, true, true] give entries 1 and 2, in
     * that order.
     */
    public ArrayList<Meal> getSelectedMeal() {
        ArrayList<Meal> theSelected = new ArrayList<>();
        for (int i=0; i<checked.length; i++) {
            if (checked[i])
                theSelected.add((Meal) SetEditor.getInstance().get(i));
        }
        return theSelected;
    }

    /**
     * value is a list position when isPosition is true (the header row) and a meal id when it is
     * false.
     */
    public interface OnMealClickListener {
        void onClick(int value, boolean isPosition);
        void longClick(int value, boolean isPosition);
    }

    /**
     * Query suffix appended to every meal picture URL, built once when the class loads from 80dp
     * in pixels. Example: if dp2px(80) is 240, it ends /w/240/h/240.
     */
    private static final String SIZE = "?imageView2/1/w/" + CalterexWaiterUtils.dp2px(80) + "/h/" + CalterexWaiterUtils.dp2px(80);

    /**
     * Views found for one row. Only the fields that row kind uses are filled; the rest stay null.
     */
    private class MenuAdapterViewHolder {
        public View base;
        public CheckBox check;
        public ExpandableLayout expandableLayout;
        public View divider;
        public PorterImageView image;
        public TextView name;
        public View rmb;
        public TextView price;
        public TextView qi;
        public TextView tags;
        public AutofitTextView tag;
        public FrameLayout original;
        public AutofitTextView originalPrice;
    }

    /**
     * Rows of type 1 are the ones the pinned-section list keeps pinned; SetEditor decides each
     * row's type through getItemViewType.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    @Override
    public int getCount() {
        // The extra row is the header at position 0.
        return SetEditor.getInstance().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Rows read SetEditor directly in getView, so no item object is exposed here.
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
        // Shifts past the header, so list position n asks SetEditor about index n-1.
        return SetEditor.getInstance().getItemViewType(position - 1);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // p is the SetEditor index, and -1 means the header row.
        final int p = position - 1;
        // A fresh holder and view are made on every call and convertView is ignored, so each row's
        // listeners and state are set up from scratch.
        final MenuAdapterViewHolder holder = new MenuAdapterViewHolder();
        final View view;
        if (p == -1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_set_settings_first, null);
            holder.base = view.findViewById(R.id.base);
            holder.expandableLayout = (ExpandableLayout) view.findViewById(R.id.expandable_layout);
            holder.divider = view.findViewById(R.id.tail_divider);
        } else if (SetEditor.getInstance().isCategory(p)) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_set_settings_section, null);
            holder.name = (TextView) view.findViewById(R.id.section);
            holder.qi = (TextView) view.findViewById(R.id.select_all);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_set_settings, null);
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
            // The header's expandable part collapses without animation while editing or searching,
            // and expands otherwise.
            if (isEditing || isSearching)
                holder.expandableLayout.hideImmediately();
            else
                holder.expandableLayout.showImmediately();
            holder.base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the list position, always 0 here, rather than a meal id.
                    onMealClickListener.onClick(position, true);
                }
            });
            holder.base.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMealClickListener.longClick(position, true);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            holder.divider.setVisibility(View.GONE);
        } else if (SetEditor.getInstance().isCategory(p)) {
            holder.name.setText(((Category) SetEditor.getInstance().get(p)).getName());
            // Editing indents the section title by 50dp instead of 10dp and shows its select-all
            // text.
            if (isEditing) {
                holder.name.setPadding(CalterexWaiterUtils.dp2px(50), 0, 0, 0);
                holder.qi.setVisibility(View.VISIBLE);
                // Select-all flags every meal after this category, up to the next category, and
                // sends each meal id to the listener as an ordinary click. Example: with entries
                // [Cat, Meal, Meal, Cat], tapping the first section sets flags 1 and 2 and reports
                // two ids.
                holder.qi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Select all
                        for (int i=p+1; !SetEditor.getInstance().isCategory(i) && i<SetEditor.getInstance().size(); i++) {
                            checked[i] = true;
                            onMealClickListener.onClick(((Meal) SetEditor.getInstance().get(i)).getId(), false);
                        }
                        // Needed so the new flags reach the check boxes, since only getView copies
                        // them.
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.name.setPadding(CalterexWaiterUtils.dp2px(10), 0, 0, 0);
                holder.qi.setVisibility(View.GONE);
            }
        } else {
            final Meal m = (Meal) SetEditor.getInstance().get(p);

            // The first meal under a category hides its divider line but keeps the divider's
            // space.
            if (SetEditor.getInstance().isCategory(p - 1))
                holder.divider.setVisibility(View.INVISIBLE);
            else
                holder.divider.setVisibility(View.VISIBLE);

            // empty_meal is shown while loading and on failure, and the result is resized to 80dp
            // square in pixels.
            Picasso.with(parent.getContext())
                    .load(m.getPicture() + SIZE)
                    .placeholder(R.drawable.empty_meal)
                    .error(R.drawable.empty_meal)
                    .resize(CalterexWaiterUtils.dp2px(80), CalterexWaiterUtils.dp2px(80))
                    .into(holder.image);
            holder.name.setText(m.getCName());

            // The dc tag collapses (GONE) when it is missing, while the plain tag below only turns
            // INVISIBLE and keeps its space.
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
            // The original-price frame is shown only when the meal asks for it; otherwise it
            // collapses.
            if (m.showOriginalPrice()) {
                holder.original.setVisibility(View.VISIBLE);
                holder.originalPrice.setText(m.getOriginalPrice());
            } else {
                holder.original.setVisibility(View.GONE);
            }
            // Outside editing the check box is hidden, but the flags are kept for when editing
            // resumes.
            if (isEditing) {
                holder.check.setChecked(checked[p]);
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }

            // While editing, a tap flips this meal's flag and updates its check box in place
            // without redrawing the list. Either way, the listener receives the meal id with
            // isPosition false.
            holder.base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEditing()) {
                        checked[p] = !checked[p];
                        holder.check.setChecked(checked[p]);
                    }
                    onMealClickListener.onClick(m.getId(), false);
                }
            });
            // A long press toggles the flag the same way while editing, then reports a long click.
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

            // A disabled meal keeps its row and image, but its text and price fields are hidden.
            // An enabled one keeps the tags and original price as set above.
            if (m.isAble()) {
                CalterexWaiterUtils.visible(holder.name, holder.rmb, holder.price, holder.qi);
            } else {
                CalterexWaiterUtils.invisible(holder.name, holder.tag, holder.tags, holder.rmb, holder.price, holder.qi, holder.original);
            }
        }

        return view;
    }

}
