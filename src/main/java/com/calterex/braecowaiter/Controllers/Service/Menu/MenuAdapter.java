/*
 * Adapts the Menu singleton into a pinned-section list of category headers and meal rows. Each
 * meal row shows its count from Cart. The plus button handles four cases: a set starts
 * ReadyForSetCartAsyncTask, a meal at its limit is refused, a meal without choices is added at
 * once, and any other meal first opens SelectPropertyDialog. The minus button takes one unit out
 * of Cart. Adds and removals are reported to the OnMealListener, which moves the ball and updates
 * the cart.
 */
package com.calterex.braecowaiter.Controllers.Service.Menu;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.DCType;
import com.calterex.braecowaiter.Interfaces.OnReadyForSetCartAsyncTaskListener;
import com.calterex.braecowaiter.Model.Cart;
import com.calterex.braecowaiter.Model.Category;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.MealInCart;
import com.calterex.braecowaiter.Model.Menu;
import com.calterex.braecowaiter.Model.Waiter;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.ReadyForSetCartAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.SelectPropertyDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.hb.views.PinnedSectionListView;

/**
 * The ordering menu: rows come from the Menu singleton, category sections (pinned) and meals with
 * a plus/minus counter that goes through Cart. Sets are composed in ServiceMenuFragmentSet.
 */
public class MenuAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * Receives count changes and the ball start point. It is called without a null check.
     */
    private OnMealListener onMealListener;

    public MenuAdapter(OnMealListener onMealListener) {
        this.onMealListener = onMealListener;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Rows whose Menu view type is 1 stay pinned at the top while scrolling.
        return viewType == 1;
    }

    @Override
    public int getCount() {
        return Menu.getInstance().size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read straight from Menu.getInstance() in getView, so neither getItem nor
        // getItemId is used for lookup.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // With two types, a reused view always has the layout of its row's type. This is why the
        // holder's kind can be fixed when it is made.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return Menu.getInstance().getItemViewType(position);
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        MenuAdapterViewHolder holder;
        if (view == null) {
            holder = new MenuAdapterViewHolder();
            // A section holder fills only name. A meal holder fills every field.
            if (Menu.getInstance().isCategory(position)) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu_section, null);
                holder.name = (TextView) view.findViewById(R.id.section);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu_meal, null);
                holder.divider = view.findViewById(R.id.divider);
                holder.base = view.findViewById(R.id.base_ly);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.tag0 = (TextView) view.findViewById(R.id.tag_0);
                holder.tag1 = (TextView) view.findViewById(R.id.tag_1);
                holder.price = (TextView) view.findViewById(R.id.price);
                holder.qi = (TextView) view.findViewById(R.id.qi);
                holder.original = view.findViewById(R.id.original);
                holder.originalPrice = (TextView) view.findViewById(R.id.original_price);
                holder.minus = view.findViewById(R.id.minus);
                holder.num = (TextView) view.findViewById(R.id.num);
                holder.plus = view.findViewById(R.id.plus);
            }
            view.setTag(holder);
        } else {
            holder = (MenuAdapterViewHolder) view.getTag();
        }

        // Section rows show only the category name and return early.
        if (Menu.getInstance().isCategory(position)) {
            holder.name.setText(((Category) Menu.getInstance().get(position)).getName());
            return view;
        }

        final Meal meal = (Meal) Menu.getInstance().get(position);
        // Hides the divider on the first meal under a section header.
        holder.divider.setVisibility(Menu.getInstance().isCategory(position - 1) ? View.INVISIBLE : View.VISIBLE);
        holder.name.setText(meal.getCName());

        // Tags fill the slots from the first one. With a discount tag and a plain tag both slots
        // show. With only a plain tag it takes tag0 and tag1 is hidden.
        TextView[] tags = new TextView[]{holder.tag0, holder.tag1};
        int nextTag = 0;
        // Only discount types other than NONE and COMBO_ONLY get a discount tag.
        if (!DCType.NONE.equals(meal.getDcType()) && !DCType.COMBO_ONLY.equals(meal.getDcType())) {
            tags[nextTag].setBackgroundResource(R.drawable.shape_rounded_rectangle_dc_tag);
            tags[nextTag++].setText(meal.getDcTag());
        }
        if (CalterexWaiterUtils.notEmpty(meal.getTag())) {
            tags[nextTag].setBackgroundResource(R.drawable.shape_rounded_rectangle_tag);
            tags[nextTag++].setText(meal.getTag());
        }
        for (int i = 0; i < tags.length; i++) {
            tags[i].setVisibility(i < nextTag ? View.VISIBLE : View.GONE);
        }

        holder.price.setText(meal.getPriceString());
        holder.qi.setText(meal.getQi());
        // The original price shows only when the meal asks for it and the waiter's orders allow
        // discounts.
        if (meal.showOriginalPrice() && Waiter.getInstance().isOrderHasDiscount()) {
            holder.original.setVisibility(View.VISIBLE);
            holder.originalPrice.setText(meal.getOriginalPrice());
        } else {
            holder.original.setVisibility(View.GONE);
        }

        // The count comes from Cart by menu position, so a reused view still shows this row's
        // number.
        setNum(holder, Cart.getInstance().getMealSizeInMenu(position));

        // Final copy of the holder for use in the click listeners.
        final MenuAdapterViewHolder h = holder;
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // Sets are checked before the limit. The limit then applies only to meals that are
                // not sets.
                if (meal.isSet()) {
                    new ReadyForSetCartAsyncTask(mOnReadyForSetCartAsyncTaskListener, meal, context, position)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (Cart.getInstance().isMeetLimit(meal)) {
                    refuse(h, meal);
                } else if (meal.isNoChoice()) {
                    // A meal without choices goes in with a zero-filled choice array, one slot for
                    // each group.
                    add(h, meal, position, new MealInCart(meal, new int[meal.getGroups().size()], false));
                } else {
                    new SelectPropertyDialog(context, meal, false, null, 1, position, new SelectPropertyDialog.OnMealSelectedListener() {
                        @Override
                        public void selected(MealInCart mealInCart) {
                            add(h, meal, position, mealInCart);
                        }
                    }).show();
                }
            }
        });
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus works only when the row has units. deleteMealInMenu returns the count that
                // remains.
                if (Cart.getInstance().getMealSizeInMenu(position) > 0) {
                    setNum(h, Cart.getInstance().deleteMealInMenu(position));
                    onMealListener.onMealNumChange(true);
                }
            }
        });
        return view;
    }

    /**
     * Adds one unit at this row; a meal at its limit is refused, otherwise a ball flies from the
     * plus to the cart.
     */
    private void add(MenuAdapterViewHolder holder, Meal meal, int position, MealInCart mealInCart) {
        // A result of -1 means Cart refused the add. Nothing is shown and no ball is sent.
        if (Cart.getInstance().addMealInMenu(position, mealInCart) == -1) {
            refuse(holder, meal);
            return;
        }
        setNum(holder, Cart.getInstance().getMealSizeInMenu(position));

        int[] startLocation = new int[2];
        holder.plus.getLocationInWindow(startLocation);
        // The same offsets as the cart's end point, so that both are in the menu's coordinates.
        startLocation[1] -= CalterexWaiterUtils.res2px(R.dimen.action_bar_height) + CalterexWaiterUtils.getStatusBarHeight(holder.plus.getContext());
        ImageView ball = new ImageView(holder.plus.getContext());
        ball.setImageResource(R.drawable.shape_ball);
        onMealListener.onBallShoot(ball, startLocation);
        onMealListener.onMealNumChange(false);
    }

    private void refuse(MenuAdapterViewHolder holder, Meal meal) {
        // Shakes the row for 700 ms and shows a toast saying the meal is at its limit.
        YoYo.with(Techniques.Shake).duration(700).playOn(holder.base);
        CalterexWaiterUtils.showToast(meal.getCName() + " " + meal.getDcTag() + "，已点满");
    }

    private void setNum(MenuAdapterViewHolder holder, int num) {
        // A count of zero hides both the minus button and the number but keeps their space.
        holder.minus.setVisibility(num == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.num.setVisibility(num == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.num.setText(String.valueOf(num));
    }

    /**
     * A set is composed on its own screen once SetCart holds its groups.
     */
    private OnReadyForSetCartAsyncTaskListener mOnReadyForSetCartAsyncTaskListener = new OnReadyForSetCartAsyncTaskListener() {
        @Override
        public void success(Context context, int position) {
            // The menu position is passed on as "position" so the set screen can find its meal.
            context.startActivity(new Intent(context, ServiceMenuFragmentSet.class).putExtra("position", position));
        }
    };

    private class MenuAdapterViewHolder {
        public View divider;
        public View base;
        public TextView name;
        public TextView tag0;
        public TextView tag1;
        public TextView price;
        public TextView qi;
        public View original;
        public TextView originalPrice;
        public View minus;
        public TextView num;
        public View plus;
    }

    public interface OnMealListener {
        /**
         * true comes from a removal and false from an add.
         */
        void onMealNumChange(boolean setNum);

        /**
         * v is the ball view. startLocation is the plus button's position with the bar offsets
         * already removed.
         */
        void onBallShoot(View v, int[] startLocation);
    }
}
