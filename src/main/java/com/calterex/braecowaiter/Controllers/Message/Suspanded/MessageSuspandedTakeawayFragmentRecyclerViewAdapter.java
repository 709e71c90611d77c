/*
 * Binds each order in the shared CalterexWaiterApplication.suspendedTakeaway list to a card
 * showing its channel, customer details, meals, discounts, total and remark, and routes the card's
 * two action buttons to an OnTakeawayDealListener. The list is read directly on every bind and
 * count, so code that changes it must notify the adapter. A map keyed by position remembers
 * whether a card's detail section is collapsed. Tapping the card or its triangle toggles that
 * state with an animation, but only while the order is not yet received. Reject is reported by
 * adapter position; accept and execute are reported by order id.
 */
package com.calterex.braecowaiter.Controllers.Message.Suspanded;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Controllers.Common.DiscountInOrderAdapter;
import com.calterex.braecowaiter.Controllers.Common.MealInOrderAdapter;
import com.calterex.braecowaiter.Enums.ChannelType;
import com.calterex.braecowaiter.Model.MealInOrder;
import com.calterex.braecowaiter.Model.Order;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.UIs.ExpandableLayout;
import com.calterex.braecowaiter.UIs.UnClickableExpandedListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

/**
 * Lists the suspended takeaway orders held in CalterexWaiterApplication.suspendedTakeaway. Each card
 * shows one order and can be collapsed or expanded while the order is not yet received.
 */
public class MessageSuspandedTakeawayFragmentRecyclerViewAdapter extends RecyclerView.Adapter<MessageSuspandedTakeawayFragmentRecyclerViewAdapter.ViewHolder> {

    /**
     * Captured from the parent in onCreateViewHolder, so it is null until the first holder is
     * created.
     */
    private Context context;
    /**
     * May be null; each click callback checks it before calling.
     */
    private OnTakeawayDealListener listener;

    /**
     * Collapsed flags keyed by adapter position; a missing key counts as expanded (see hided).
     * Keys are positions, not order ids, so inserting or removing an order shifts which card a
     * stored flag applies to.
     */
    private HashMap<Integer, Boolean> hide;

    public MessageSuspandedTakeawayFragmentRecyclerViewAdapter(OnTakeawayDealListener listener) {
        this.listener = listener;
        this.hide = new HashMap<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_takeaway_order, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // RecyclerView will not put this holder in its pool for reuse by another order, so
        // visibility set below, such as a hidden discount section, is not carried into a different
        // order's card.
        holder.setIsRecyclable(false);
        // p is taken once at bind time and captured by the click listeners below, which keep using
        // it even if the list shifts later.
        final int p = holder.getAdapterPosition();
        final Order order = CalterexWaiterApplication.suspendedTakeaway.get(p);

        holder.orderId.setText(order.getSerial());

        // With no channel type, the waiter drawable is used as the background and no text is set
        // here.
        if (order.getChannelType() == null) {
            holder.payType.setBackgroundResource(ChannelType.WAITER.toDrawableResource());
        } else {
            holder.payType.setBackgroundResource(order.getChannelType().toDrawableResource());
            holder.payType.setText(order.getChannelType().toString());
        }

        // A channel string that passes CalterexWaiterUtils.notNull overrides any text set from the
        // channel type above.
        if (CalterexWaiterUtils.notNull(order.getChannelString())) {
            holder.payType.setText(order.getChannelString());
        }

        holder.date.setText(order.getCreateTime());
        holder.id.setText("订单号：" + order.getId());
        holder.eaterName.setText(order.getEaterName());
        holder.address.setText(order.getAddress());
        holder.appointment.setText(order.getShortAppointmentTime());

        // Only a null order string hides the phone field. This check is a plain null test, not
        // CalterexWaiterUtils.notNull as used elsewhere.
        if (order.getOrderString() == null) {
            holder.phone.setVisibility(View.GONE);
        } else {
            holder.phone.setVisibility(View.VISIBLE);
            holder.phone.setText(order.getOrderString());
        }

        // Every bind builds a new meal adapter from the order's own meal list.
        holder.meals = order.getMeals();
        holder.mealInOrderAdapter = new MealInOrderAdapter(order.getMeals());
        holder.listView.setAdapter(holder.mealInOrderAdapter);
        // With no discounts, the whole discount section is hidden and no discount adapter is
        // created, so discountInOrderAdapter stays null for this holder.
        if (order.getDiscounts().size() == 0) {
            holder.discountLayout.setVisibility(View.GONE);
        } else {
            holder.discountInOrderAdapter = new DiscountInOrderAdapter(order.getDiscounts());
            holder.listViewDiscount.setAdapter(holder.discountInOrderAdapter);
        }
        // The price is formatted with two decimals in the device locale. For example, 12.5 shows
        // as 12.50, or 12,50 in a locale that uses a decimal comma.
        holder.mealSum.setText(String.valueOf(order.getNotDiscountMealSize()));
        holder.sum.setText(String.format(Locale.getDefault(), "%.2f", order.getPrice()));

        if (CalterexWaiterUtils.notNull(order.getDescription())) {
            holder.remark.setText("订单备注：" + order.getDescription());
            holder.remarkLayout.setVisibility(View.VISIBLE);
        } else {
            holder.remarkLayout.setVisibility(View.GONE);
        }

        // The order's refund text is the default. A refundable order that is not yet received
        // replaces it with the reject label below.
        holder.refund.setText(order.getRefundString());

        // Only refundable orders get a click listener, and it reports the bind-time position p,
        // not the order id.
        if (order.isAbleRefund()) {
            holder.refund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.reject(p);
                    }
                }
            });
            holder.refund.setTextColor(Color.BLACK);
            holder.refund.setEnabled(true);

            if (!order.isReceived()) {
                holder.refund.setText("拒单");
            }
        } else {
            // A non-refundable order gets the disabled background and white text, and the button
            // is disabled.
            holder.refund.setBackgroundResource(R.drawable.button_unable_refund);
            holder.refund.setTextColor(Color.WHITE);
            holder.refund.setEnabled(false);
        }

        // A received order is offered the execute action and its triangle is hidden, which matches
        // the toggle below doing nothing for received orders.
        if (order.isReceived()) {
            holder.deal.setText("出单制作");
            holder.deal.setBackgroundResource(R.drawable.button_execute_emergency_button);
            holder.triangle.setVisibility(View.GONE);
        } else {
            holder.deal.setText("确认接单");
            holder.deal.setBackgroundResource(R.drawable.button_deal);
            holder.triangle.setVisibility(View.VISIBLE);
        }

        // The received flag is read at click time. A received order goes to execute and any other
        // order goes to accept, both by order id.
        holder.deal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order.isReceived()) {
                    if (listener != null) {
                        listener.execute(order.getId());
                    }
                } else {
                    if (listener != null) {
                        listener.accept(order.getId());
                    }
                }
            }
        });


        // Applies the stored state without animation, so a rebound card appears as it was last
        // left.
        if (hided(p)) {
            holder.expandableLayout.hideImmediately();
        } else {
            holder.expandableLayout.showImmediately();
        }

        // The triangle sits at 0 degrees when collapsed and 180 when expanded.
        holder.triangle.setRotation(hided(position) ? 0 : 180);

        // Shared by the card and the triangle. It does nothing for received orders or while an
        // animation is running, so rapid taps cannot start a second expand or collapse.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order.isReceived() || holder.expandableLayout.isAnimationRunning()) {

                } else {
                    if (hided(p)) {
                        holder.expandableLayout.show();
                    } else {
                        holder.expandableLayout.hide();
                    }
                    // hided(p) still returns the old state here because the map is updated on the
                    // next line. A collapsed card therefore rotates from 0 to 180 as it expands,
                    // and an expanded card from 180 to 0 as it collapses.
                    CalterexWaiterUtils.createRotateAnimator(holder.triangle, hided(p) ? 0 : 180,
                            hided(p) ? 180 : 0).start();
                    // Flips the stored flag. The first tap on a card with no entry stores true,
                    // because hided returns false for it.
                    hide.put(p, !hided(p));
                }
            }
        };

        holder.triangle.setOnClickListener(onClickListener);
        holder.cardView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        // The count is read from the same shared list that onBindViewHolder indexes into.
        return CalterexWaiterApplication.suspendedTakeaway.size();
    }

    /**
     * Callbacks for the two action buttons. reject receives the adapter position; accept and
     * execute receive the order id.
     */
    public interface OnTakeawayDealListener {

        void reject(int position);

        void accept(String orderId);

        void execute(String orderId);

    }

    /**
     * Returns the stored collapsed flag, or false for a position that has never been toggled.
     */
    private boolean hided(int position) {
        if (hide.containsKey(position)) {
            return hide.get(position);
        }
        return false;
    }

    /**
     * Looks up every child view once at creation; the meal list and the two list adapters are
     * filled per bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;

        public TextView orderId;

        public TextView payType;

        public TextView date;

        public View triangle;

        public TextView id;

        public TextView eaterName;

        public TextView address;

        public TextView appointment;

        public TextView phone;

        public TextView details;

        public UnClickableExpandedListView listView;

        public View discountLayout;

        public UnClickableExpandedListView listViewDiscount;

        public TextView mealSum;

        public TextView sum;

        public ExpandableLayout expandableLayout;

        public View remarkLayout;

        public AutofitTextView remark;

        public AutofitTextView refund;

        public AutofitTextView deal;

        public ArrayList<MealInOrder> meals;

        public MealInOrderAdapter mealInOrderAdapter;

        public DiscountInOrderAdapter discountInOrderAdapter;

        public ViewHolder(View v) {
            super(v);

            // Starts empty and is replaced by the order's meal list on bind.
            meals = new ArrayList<>();

            cardView = (CardView) v.findViewById(R.id.card_view);
            orderId = (TextView) v.findViewById(R.id.order_id);
            payType = (TextView) v.findViewById(R.id.pay_type);
            date = (TextView) v.findViewById(R.id.date);
            triangle = v.findViewById(R.id.triangle);
            id = (TextView) v.findViewById(R.id.id);
            eaterName = (TextView) v.findViewById(R.id.eater_name);
            address = (TextView) v.findViewById(R.id.address);
            appointment = (TextView) v.findViewById(R.id.appointment);
            phone = (TextView) v.findViewById(R.id.phone);
            details = (TextView) v.findViewById(R.id.details);
            listView = (UnClickableExpandedListView) v.findViewById(R.id.list_view);
            discountLayout = v.findViewById(R.id.discount_layout);
            listViewDiscount = (UnClickableExpandedListView) v.findViewById(R.id.list_view_discount);
            mealSum = (TextView) v.findViewById(R.id.meal_sum);
            sum = (TextView) v.findViewById(R.id.sum);
            expandableLayout = (ExpandableLayout) v.findViewById(R.id.expandable_layout);
            remarkLayout = v.findViewById(R.id.remark_layout);
            remark = (AutofitTextView) v.findViewById(R.id.remark);
            refund = (AutofitTextView) v.findViewById(R.id.refund);
            deal = (AutofitTextView) v.findViewById(R.id.deal);
        }

    }

}
