/*
 * Drives a drag-to-reorder list of the meals held by the shared MenuSortEditor singleton, with a
 * selection flag for each row. The adapter keeps no copy of the meals: counting, ids, binding,
 * moves and selection all read or change MenuSortEditor.getInstance().getMeals() directly. The
 * private checked list matches it index for index and is moved in step during drags. Only rows
 * below getRangeSortable() show a drag handle, can start a drag or accept a drop. Tapping a row
 * toggles its selection and reports the meal id to the listener; selections can be read back or
 * all set at once.
 */
package com.calterex.braecowaiter.Controllers.Me.Menu;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.DCType;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.MenuSortEditor;
import com.calterex.braecowaiter.R;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

/**
 * Adds the drag library's callbacks to a normal RecyclerView adapter; as a drag goes on, the
 * library calls onCheckCanStartDrag, then onCheckCanDrop and onMoveItem.
 */
public class MeFragmentMenuSortAdapter extends RecyclerView.Adapter<MeFragmentMenuSortAdapter.MyViewHolder> implements DraggableItemAdapter<MeFragmentMenuSortAdapter.MyViewHolder> {

    // Gives short access to the drag state flags.
    private interface Draggable extends DraggableItemConstants {
    }

    /**
     * Holds the row views, looked up once per inflated row; base is the tappable area whose
     * background shows selection and drag state, and dragHandle is the only region a drag can
     * start from.
     */
    public static class MyViewHolder extends AbstractDraggableItemViewHolder {
        public View checkDivider;
        public CheckBox check;
        public View divider;
        public View base;
        public TextView name;
        public TextView qi;
        public TextView price;
        public AutofitTextView originalPrice;
        public FrameLayout original;
        public AutofitTextView tag0;
        public AutofitTextView tag1;
        public AutofitTextView tag2;
        public AutofitTextView tag3;

        public View dragHandle;

        public MyViewHolder(View v) {
            super(v);
            checkDivider = v.findViewById(R.id.check_divider);
            check = (CheckBox) v.findViewById(R.id.check);
            divider = v.findViewById(R.id.divider);
            base = v.findViewById(R.id.base_ly);
            name = (TextView) v.findViewById(R.id.name);
            price = (TextView) v.findViewById(R.id.price);
            qi = (TextView) v.findViewById(R.id.qi);
            tag0 = (AutofitTextView) v.findViewById(R.id.tag_0);
            tag1 = (AutofitTextView) v.findViewById(R.id.tag_1);
            tag2 = (AutofitTextView) v.findViewById(R.id.tag_2);
            tag3 = (AutofitTextView) v.findViewById(R.id.tag_3);
            originalPrice = (AutofitTextView) v.findViewById(R.id.original_price);
            original = (FrameLayout) v.findViewById(R.id.original);
            dragHandle = v.findViewById(R.id.drag_handle);
        }
    }

    public interface OnMealClickListener {
        void onMealClick(int m);
    }

    /**
     * One flag per meal, in the same order as the editor's list; it is sized once in the
     * constructor from the list size at that moment, and onMoveItem reorders it so each flag
     * follows its meal.
     */
    private ArrayList<Boolean> checked = new ArrayList<>();

    private OnMealClickListener onMealClickListener;

    public MeFragmentMenuSortAdapter(OnMealClickListener onMealClickListener) {
        this.onMealClickListener = onMealClickListener;
        for (int i = 0; i < MenuSortEditor.getInstance().getMeals().size(); i++) {
            checked.add(false);
        }
        // Each row's id is its meal's id, so a row keeps the same id as it moves.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return MenuSortEditor.getInstance().getMeals().get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows use one layout.
        return 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_me_fragment_meal, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Meal m = MenuSortEditor.getInstance().getMeals().get(position);
        holder.name.setText(m.getCName());
        // Up to three of the four tag slots are filled, in this order: a discount tag unless the
        // type is NONE or COMBO_ONLY, the meal's own tag, a fixed label for COMBO_ONLY, and a
        // fixed label when the meal is not available. The discount and combo-only cases exclude
        // each other, so i never goes past 3.
        int i = 0;
        AutofitTextView[] tags = {holder.tag0, holder.tag1, holder.tag2, holder.tag3};
        if (!DCType.NONE.equals(m.getDcType()) && !DCType.COMBO_ONLY.equals(m.getDcType())) {
            tags[i].setBackgroundResource(R.drawable.shape_rounded_rectangle_dc_tag);
            tags[i++].setText(m.getDcTag());
        }
        if (CalterexWaiterUtils.notEmpty(m.getTag())) {
            tags[i].setBackgroundResource(R.drawable.shape_rounded_rectangle_tag);
            tags[i++].setText(m.getTag());
        }
        if (DCType.COMBO_ONLY.equals(m.getDcType())) {
            tags[i].setBackgroundResource(R.drawable.shape_rounded_rectangle_combo_only_tag);
            tags[i++].setText("仅套餐可点");
        }
        if (!m.isAble()) {
            tags[i].setBackgroundResource(R.drawable.shape_rounded_rectangle_invisible_tag);
            tags[i++].setText("售罄中");
        }
        // Filled slots (index below i) are shown; the rest are hidden but keep their space. For
        // example, a discounted, unavailable meal with no tag gives i = 2, so tag0 and tag1 show
        // and tag2 and tag3 are invisible.
        for (int j = 0; j < 4; j++) {
            if (j < i) {
                tags[j].setVisibility(View.VISIBLE);
            } else {
                tags[j].setVisibility(View.INVISIBLE);
            }
        }
        holder.price.setText(m.getPriceString());
        holder.qi.setText(m.getQi());
        if (m.showOriginalPrice()) {
            holder.original.setVisibility(View.VISIBLE);
            holder.originalPrice.setText(m.getOriginalPrice());
        } else {
            holder.original.setVisibility(View.GONE);
        }
        // Selection is restored from checked on every bind because row views are recycled.
        if (checked.get(position)) {
            holder.check.setChecked(true);
            holder.base.setBackgroundResource(R.drawable.ripple_menu_selected);
        } else {
            holder.check.setChecked(false);
            holder.base.setBackgroundResource(R.drawable.ripple);
        }
        holder.base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses getAdapterPosition at click time, not the bound position, so the right flag
                // is toggled even when a drag has moved the row without rebinding it. The listener
                // receives the meal's id, not its position.
                checked.set(holder.getAdapterPosition(), !checked.get(holder.getAdapterPosition()));
                if (checked.get(holder.getAdapterPosition())) {
                    holder.check.setChecked(true);
                    holder.base.setBackgroundResource(R.drawable.ripple_menu_selected);
                } else {
                    holder.check.setChecked(false);
                    holder.base.setBackgroundResource(R.drawable.ripple);
                }
                if (onMealClickListener != null) {
                    onMealClickListener.onMealClick(m.getId());
                }
            }
        });
        // Only the last row shows checkDivider.
        if (position == getItemCount() - 1) {
            holder.checkDivider.setVisibility(View.VISIBLE);
        } else {
            holder.checkDivider.setVisibility(View.GONE);
        }
        // When the drag flags have changed, the row being dragged gets the dragging background,
        // unless it is selected, in which case the selected background wins. A row that is no
        // longer dragged returns to its normal selected or plain background.
        final int dragState = holder.getDragStateFlags();
        if ((dragState & Draggable.STATE_FLAG_IS_UPDATED) != 0) {
            if ((dragState & Draggable.STATE_FLAG_IS_ACTIVE) != 0) {
                if (!checked.get(position)) {
                    holder.base.setBackgroundResource(R.drawable.bg_item_dragging_active_state);
                } else {
                    holder.base.setBackgroundResource(R.drawable.ripple_menu_selected);
                }
            } else {
                if (checked.get(position)) {
                    holder.base.setBackgroundResource(R.drawable.ripple_menu_selected);
                } else {
                    holder.base.setBackgroundResource(R.drawable.ripple);
                }
            }
        }

        // Rows at or past getRangeSortable() cannot be moved; with a range of 5, for example, rows
        // 0 to 4 show handles and rows from 5 on do not.
        if (position >= MenuSortEditor.getInstance().getRangeSortable()) {
            holder.dragHandle.setVisibility(View.GONE);
        } else {
            holder.dragHandle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return MenuSortEditor.getInstance().getMeals().size();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Moving an item onto itself changes nothing, so no notification is sent.
        if (fromPosition == toPosition) {
            return;
        }
        // Removing and then inserting at toPosition works in both directions: moving index 1 to 3
        // in A,B,C,D,E gives A,C,D,B,E. The checked list gets the same move so each flag stays
        // with its meal.
        MenuSortEditor.getInstance().getMeals().add(toPosition, MenuSortEditor.getInstance().getMeals().remove(fromPosition));
        checked.add(toPosition, checked.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
        if (position >= MenuSortEditor.getInstance().getRangeSortable()) {
            return false;
        } else {
            View containerView = holder.base;
            View dragHandleView = holder.dragHandle;

            // Turns the touch x, given in row coordinates, into x relative to the handle's
            // container by subtracting the container's left edge and its translation rounded to
            // the nearest pixel; a left of 16 and a translation of 3.4 give an offset of 19. Only
            // the x axis is tested, so any height within the row counts.
            final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
            return CalterexWaiterUtils.hitTestOnlyX(dragHandleView, x - offsetX);
        }
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        Log.d("BBB", draggingPosition + " " + dropPosition + " " + MenuSortEditor.getInstance().getRangeSortable());
        // A drop is allowed only inside the sortable range, so rows at or past getRangeSortable()
        // never take a dragged row's place.
        return dropPosition < MenuSortEditor.getInstance().getRangeSortable();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
        // No range is given here; limits come from onCheckCanStartDrag and onCheckCanDrop.
        return null;
    }

    /**
     * Returns the selected meals in the current list order, walking checked and the meal list with
     * the same index.
     */
    public ArrayList<Meal> getSelectedMeal() {
        ArrayList<Meal> theSelected = new ArrayList<>();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.get(i)) {
                theSelected.add(MenuSortEditor.getInstance().getMeals().get(i));
            }
        }
        return theSelected;
    }

    /**
     * Marks every row as selected and rebinds all rows so the checkboxes and backgrounds update;
     * the listener is not called.
     */
    public void selectAll() {
        for (int i = 0; i < checked.size(); i++) {
            checked.set(i, true);
        }
        notifyDataSetChanged();
    }

}
