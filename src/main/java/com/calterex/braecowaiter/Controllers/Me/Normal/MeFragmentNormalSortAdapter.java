/*
 * Shows one category's meals as draggable cards so the user can reorder them, and moves each
 * dropped meal inside the category's own meal list. Each card shows the meal's picture, name,
 * tags, prices and a drag handle. Binding reads the meal at each position from that list, and
 * onMoveItem changes the same list, so the order on screen and the list's order stay the same. A
 * drag starts only when the touch lands on the drag handle, and each drop step may move an item at
 * most two positions.
 */
package com.calterex.braecowaiter.Controllers.Me.Normal;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.Category;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.R;
import com.github.siyamed.shapeimageview.mask.PorterImageView;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.squareup.picasso.Picasso;

import me.grantland.widget.AutofitTextView;

public class MeFragmentNormalSortAdapter extends RecyclerView.Adapter<MeFragmentNormalSortAdapter.MyViewHolder>
    implements DraggableItemAdapter<MeFragmentNormalSortAdapter.MyViewHolder> {

  /**
   * Query suffix added to every picture URL; it carries the 80dp thumbnail size in pixels for both
   * width and height, the same size Picasso resizes to below.
   */
  private static final String SIZE = "?imageView2/1/w/" + CalterexWaiterUtils.dp2px(80) + "/h/" + CalterexWaiterUtils.dp2px(80);
  private Context context;
  private Category category;

  public MeFragmentNormalSortAdapter(Context context, Category category) {
    this.context = context;
    this.category = category;

    // DraggableItemAdapter requires stable ID, and also
    // have to implement the getItemId() method appropriately.
    setHasStableIds(true);
  }

  @Override
  public long getItemId(int position) {
    // The stable ID is the meal's id, so ids must be unique within the category for drag tracking
    // to follow the right card.
    return category.getAllMeals().get(position).getId();
  }

  @Override
  public int getItemViewType(int position) {
    // All cards use one layout, so every position reports the same view type.
    return 0;
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_normal_settings_sort, null);
    return new MyViewHolder(view);
  }

  @Override
  public void onBindViewHolder(MyViewHolder holder, int position) {
    // The meal comes straight from the category's live list, which onMoveItem reorders.
    final Meal meal = category.getAllMeals().get(position);

    Picasso.with(context)
        .load(meal.getPicture() + SIZE)
        .placeholder(R.drawable.empty_meal)
        .error(R.drawable.empty_meal)
        .resize(CalterexWaiterUtils.dp2px(80), CalterexWaiterUtils.dp2px(80))
        .into(holder.image);

    holder.name.setText(meal.getCName());
    // The discount tag is removed from the layout when empty, while the plain tag below only turns
    // INVISIBLE, so it still takes up its space.
    if (CalterexWaiterUtils.notNull(meal.getDcTag())) {
      holder.dcTag.setVisibility(View.VISIBLE);
      holder.dcTag.setText(meal.getDcTag());
    } else {
      holder.dcTag.setVisibility(View.GONE);
    }

    if (CalterexWaiterUtils.notNull(meal.getTag())) {
      holder.tag.setVisibility(View.VISIBLE);
      holder.tag.setText(meal.getTag());
    } else {
      holder.tag.setVisibility(View.INVISIBLE);
    }
    holder.price.setText(meal.getPriceString());
    holder.qi.setText(meal.getQi());
    // The original-price row appears only when the meal asks for it and is otherwise removed from
    // the layout.
    if (meal.showOriginalPrice()) {
      holder.original.setVisibility(View.VISIBLE);
      holder.originalPrice.setText(meal.getOriginalPrice());
    } else {
      holder.original.setVisibility(View.GONE);
    }

    // This runs after the per-field checks above: a disabled meal hides these views, while an
    // enabled one keeps the tags and original price as set above.
    if (meal.isAble()) {
      CalterexWaiterUtils.visible(holder.name, holder.rmb, holder.price, holder.qi);
    } else {
      CalterexWaiterUtils.invisible(holder.name, holder.tag, holder.dcTag, holder.rmb, holder.price, holder.qi, holder.original);
    }

    // set background resource (target view ID: container)
    final int dragState = holder.getDragStateFlags();

    // The background is changed only when the drag state has just been updated: the actively
    // dragged card gets the dragging drawable and every other card goes back to the ripple.
    if ((dragState & Draggable.STATE_FLAG_IS_UPDATED) != 0) {
      if ((dragState & Draggable.STATE_FLAG_IS_ACTIVE) != 0) {
        holder.mContainer.setBackgroundResource(R.drawable.bg_item_dragging_active_state);
      } else {
        holder.mContainer.setBackgroundResource(R.drawable.ripple);
      }
    }
  }

  @Override
  public int getItemCount() {
    return category.getAllMeals().size();
  }

  @Override
  public void onMoveItem(int fromPosition, int toPosition) {
    if (fromPosition == toPosition) {
      return;
    }

    // Remove then insert shifts the items in between; for [A,B,C,D] moving 0 to 2, removing A
    // gives [B,C,D] and inserting at 2 gives [B,C,A,D], which matches notifyItemMoved(0, 2).
    category.getAllMeals().add(toPosition, category.getAllMeals().remove(fromPosition));

    notifyItemMoved(fromPosition, toPosition);
  }

  @Override
  public void onItemDragStarted(int position) {
  }

  @Override
  public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
  }

  @Override
  public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
    // A drop target must be within two positions of the item's current position; dragging from 3
    // allows drops at 1 to 5, so longer moves happen as a series of short steps.
    return Math.abs(draggingPosition - dropPosition) <= 2;
  }

  @Override
  public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
    final View containerView = holder.mContainer;
    final View dragHandleView = holder.mDragHandle;

    // Touch x and y are relative to the item view, so the container's position plus its
    // translation, rounded to the nearest pixel, is subtracted to get coordinates inside the
    // container before hit-testing the drag handle.
    final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
    final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

    return CalterexWaiterUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
  }

  @Override
  public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
    // No range object is given here; onCheckCanDrop is what limits where an item may drop.
    return null;
  }

  /**
   * Lets the drag-state flag constants be read through the short name Draggable.
   */
  private interface Draggable extends DraggableItemConstants {
  }

  /**
   * Holds the views of one meal card; mContainer and mDragHandle are the two views the drag code
   * uses to decide where a drag may start.
   */
  public static class MyViewHolder extends AbstractDraggableItemViewHolder {
    public CardView cardView;
    public AutofitTextView name;
    public AutofitTextView tag;
    public AutofitTextView originalPrice;
    public TextView dcTag;
    public View rmb;
    public TextView price;
    public TextView qi;
    public PorterImageView image;
    public View original;

    public View mContainer;
    public View mDragHandle;

    public MyViewHolder(View itemView) {
      super(itemView);
      image = (PorterImageView) itemView.findViewById(R.id.image);
      name = (AutofitTextView) itemView.findViewById(R.id.name);
      rmb = itemView.findViewById(R.id.rmb);
      price = (TextView) itemView.findViewById(R.id.price);
      qi = (TextView) itemView.findViewById(R.id.qi);
      dcTag = (TextView) itemView.findViewById(R.id.tags);
      tag = (AutofitTextView) itemView.findViewById(R.id.new_tags);
      originalPrice = (AutofitTextView) itemView.findViewById(R.id.original_price);
      original = itemView.findViewById(R.id.original);
      mContainer = itemView.findViewById(R.id.container);
      mDragHandle = itemView.findViewById(R.id.drag_handle);
      cardView = (CardView) itemView.findViewById(R.id.card_view);
    }
  }
}
