/*
 * Binds the shared CalterexWaiterApplication.sortCategories list to drag-enabled rows and applies
 * each drag move directly to that list. Each row shows a category's picture, its name and its meal
 * count. A drag may start only when the touch falls on the row's drag handle, and a row may be
 * dropped at any position. Because the list is edited in place, the sort screen finds changes by
 * comparing it with its own snapshot of ids.
 */
package com.calterex.braecowaiter.Controllers.Me.Category;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.R;
import com.github.siyamed.shapeimageview.mask.PorterImageView;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.squareup.picasso.Picasso;

import me.grantland.widget.AutofitTextView;

/**
 * 品类列表 Adapter
 */
public class MeFragmentCategorySortAdapter extends RecyclerView.Adapter<MeFragmentCategorySortAdapter.MyViewHolder>
        implements DraggableItemAdapter<MeFragmentCategorySortAdapter.MyViewHolder> {

    /**
     * Appended to every picture URL. It carries the pixel size of 80dp for both width and height,
     * the same size Picasso resizes to.
     */
    private static final String SIZE = "?imageView2/1/w/" + CalterexWaiterUtils.dp2px(80) + "/h/" + CalterexWaiterUtils.dp2px(80);
    private Context context;


    public MeFragmentCategorySortAdapter(Context context) {

        this.context = context;

        // Stable ids let the drag library track a row by its category id while positions change.
        setHasStableIds(true);

    }

    @Override
    public long getItemId(int position) {

        return CalterexWaiterApplication.sortCategories.get(position).getId();

    }

    @Override
    public int getItemViewType(int position) {

        return 0;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with a null parent, so the root's layout params from the XML are not applied.
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_category_settings_sort, null);

        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Picasso.with(context).load(CalterexWaiterApplication.sortCategories.get(position).getPicture() + SIZE)
                .placeholder(R.drawable.empty_meal).error(R.drawable.empty_meal)
                .resize(CalterexWaiterUtils.dp2px(80), CalterexWaiterUtils.dp2px(80)).into(holder.image);

        holder.name.setText(CalterexWaiterApplication.sortCategories.get(position).getName());
        holder.num.setText("餐品数：" + CalterexWaiterApplication.sortCategories.get(position).getAllMeals().size());

        // set background resource (target view ID: container)
        final int dragState = holder.getDragStateFlags();

        // The background changes only when the drag library has marked the state as updated. An
        // active drag gets the dragging drawable, and every other row gets the ripple.
        if (((dragState & Draggable.STATE_FLAG_IS_UPDATED) != 0)) {

            int bgResId;

            if ((dragState & Draggable.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_item_dragging_active_state;
            } else {
                bgResId = R.drawable.ripple;
            }

            holder.mContainer.setBackgroundResource(bgResId);
        }

    }

    @Override
    public int getItemCount() {
        return CalterexWaiterApplication.sortCategories.size();
    }

    public static class MyViewHolder extends AbstractDraggableItemViewHolder {

        public PorterImageView image;
        public AutofitTextView name;
        public TextView num;

        public View mContainer;
        public View mDragHandle;
        public CardView cardView;

        public MyViewHolder(View v) {

            super(v);

            this.image = (PorterImageView) v.findViewById(R.id.image);
            this.name = (AutofitTextView) v.findViewById(R.id.name);
            this.num = (TextView) v.findViewById(R.id.num);

            mContainer = v.findViewById(R.id.container);
            mDragHandle = v.findViewById(R.id.drag_handle);

            cardView = (CardView) v.findViewById(R.id.card_view);

        }

    }

    /**
     * Removes the entry and inserts it at the target index. Example: [A,B,C] moved from 0 to 2
     * becomes [B,C] after removal and then [B,C,A]. notifyItemMoved keeps the view in step with
     * the list.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        CalterexWaiterApplication.sortCategories.add(toPosition, CalterexWaiterApplication.sortCategories.remove(fromPosition));

        notifyItemMoved(fromPosition, toPosition);

    }

    /**
     * Converts the touch point into container coordinates by subtracting the container's left and
     * top plus its translation. Adding 0.5f makes the cast round rather than truncate. The drag
     * starts only if that point hits the drag handle.
     */
    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mDragHandle;

        final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

        return CalterexWaiterUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);

    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    /**
     * Any drop position is accepted.
     */
    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {

        return true;

    }

    /**
     * A null range leaves the whole list open for dragging.
     */
    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {

        return null;

    }

    /**
     * Gives short access to the drag state flags from DraggableItemConstants, such as
     * Draggable.STATE_FLAG_IS_ACTIVE.
     */
    private interface Draggable extends DraggableItemConstants {

    }
}
