/*
 * Binds each order in the shared CalterexWaiterApplication.todayOrders list to a card, and keeps
 * each position's open or closed state in a map that lasts across rebinds until reset() clears it.
 * A reprint runs as a chain of callbacks. A card's button stores the order id and shows a progress
 * dialog. GetPrinterAsyncTask then reports to mOnGetPrinterAsyncTaskListener, a
 * SelectPrinterDialog calls back selected(), and PostReprintAsyncTask reports to
 * mOnPostReprintAsyncTaskListener. The orderId and context fields are shared by these steps, so
 * the id that gets posted is the one from the most recent reprint call.
 */
package com.calterex.braecowaiter.Controllers.Service.Order;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Controllers.Common.DiscountInOrderAdapter;
import com.calterex.braecowaiter.Controllers.Common.MealInOrderAdapter;
import com.calterex.braecowaiter.Enums.ChannelType;
import com.calterex.braecowaiter.Interfaces.OnGetPrinterAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnPostReprintAsyncTaskListener;
import com.calterex.braecowaiter.Model.MealInOrder;
import com.calterex.braecowaiter.Model.Order;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.GetPrinterAsyncTask;
import com.calterex.braecowaiter.Tasks.PostReprintAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.SelectPrinterDialog;
import com.calterex.braecowaiter.UIs.ExpandableLayout;
import com.calterex.braecowaiter.UIs.UnClickableExpandedListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;

/**
 * Lists CalterexWaiterApplication.todayOrders as expandable order cards. Each card can ask for a
 * refund through OnRefundListener, or start a reprint: fetch printers, pick some, then post the
 * reprint.
 */
public class ServiceRecordFragmentRecyclerViewAdapter extends RecyclerView.Adapter<ServiceRecordFragmentRecyclerViewAdapter.ViewHolder> implements SelectPrinterDialog.OnPrinterSelectedListener {
    private OnRefundListener onRefundListener;
    /**
     * Keys are adapter positions and values say whether that card is open. A missing key counts as
     * collapsed, so a new or cleared map shows every card closed.
     */
    private HashMap<Integer, Boolean> expand;
    /**
     * Set from the parent in onCreateViewHolder. Every reprint dialog is built on it, and it is
     * already set by the time a card's button can be tapped.
     */
    private Context context;
    /**
     * Stays -1 until the first reprint call. After that it holds the last requested order id,
     * which both the retry in fail() and selected() read.
     */
    private int orderId = -1;
    /**
     * Holds only the printer-loading dialog. Each printer callback dismisses it before showing its
     * own dialog.
     */
    private MaterialDialog progressDialog;

    public ServiceRecordFragmentRecyclerViewAdapter(OnRefundListener onRefundListener) {
        this.onRefundListener = onRefundListener;
        expand = new HashMap<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_service_record, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // p is the holder's adapter position and is captured by the click handlers below. The
        // initial expand state further down uses the position argument instead.
        final int p = holder.getAdapterPosition();
        final Order order = CalterexWaiterApplication.todayOrders.get(p);
        // Keeps this holder out of the recycled pool, so it is not reused to show a different
        // order.
        holder.setIsRecyclable(false);
        holder.orderId.setText(order.getSerial());
        // With no channel type, the WAITER drawable is used and the text is not set here. For
        // example, a null type with a non-empty channel string gives the WAITER background with
        // that string as text. A set type with a channel string shows the type's drawable with the
        // string in place of the type name.
        if (order.getChannelType() == null) {
            holder.payType.setBackgroundResource(ChannelType.WAITER.toDrawableResource());
        } else {
            holder.payType.setBackgroundResource(order.getChannelType().toDrawableResource());
            holder.payType.setText(order.getChannelType().toString());
        }
        if (CalterexWaiterUtils.notNull(order.getChannelString())) {
            holder.payType.setText(order.getChannelString());
        }
        if (order.getChannelType() != null) {
            holder.payType.setBackgroundResource(order.getChannelType().toDrawableResource());
        }
        holder.date.setText(order.getTime());
        holder.id.setText("订单号：" + order.getOrderId());
        holder.tableId.setText(order.getTable());
        // Only a null orderString hides the phone view. An empty string still shows it, with empty
        // text.
        if (order.getOrderString() == null) {
            holder.phone.setVisibility(View.GONE);
        } else {
            holder.phone.setVisibility(View.VISIBLE);
            holder.phone.setText(order.getOrderString());
        }

        // A new meal adapter is created on every bind, so the list always reflects the order's
        // current meals.
        holder.meals = order.getMeals();
        holder.mealInOrderAdapter = new MealInOrderAdapter(order.getMeals());
        holder.listView.setAdapter(holder.mealInOrderAdapter);
        // The discount adapter is created only when the order has discounts, so
        // discountInOrderAdapter stays null on holders for orders without any.
        if (order.getDiscounts().size() == 0) {
            holder.discountLayout.setVisibility(View.GONE);
        } else {
            holder.discountInOrderAdapter = new DiscountInOrderAdapter(order.getDiscounts());
            holder.listViewDiscount.setAdapter(holder.discountInOrderAdapter);
        }
        holder.mealSum.setText(String.valueOf(order.getNotDiscountMealSize()));
        // Two decimals in the device locale. For example, 12.5 shows as 12.50, or as 12,50 where
        // the locale uses a decimal comma.
        holder.sum.setText(String.format(Locale.getDefault(), "%.2f", order.getPrice()));
        if (CalterexWaiterUtils.notNull(order.getDescription())) {
            holder.remark.setText("订单备注：" + order.getDescription());
            holder.remarkLayout.setVisibility(View.VISIBLE);
        } else {
            holder.remarkLayout.setVisibility(View.GONE);
        }
        holder.refund.setText(order.getRefundString());
        // The refund click hands back the position p, not the order itself, so the receiver has to
        // resolve it against the same todayOrders list.
        if (order.isAbleRefund()) {
            holder.refund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRefundListener != null) {
                        onRefundListener.onRefund(p);
                    }
                }
            });
            holder.refund.setTextColor(Color.BLACK);
            holder.refund.setEnabled(true);
        } else {
            holder.refund.setBackgroundResource(R.drawable.button_unable_refund);
            holder.refund.setTextColor(Color.WHITE);
            holder.refund.setEnabled(false);
        }

        // Reprint is keyed by the order id, not the position, so it does not depend on the list
        // order after binding.
        holder.reprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reprint(order.getOrderId());
            }
        });

        // Shows or hides without animation so a rebound card reappears in its stored state.
        if (expanded(position)) {
            holder.expandableLayout.showImmediately();
        } else {
            holder.expandableLayout.hideImmediately();
        }

        holder.triangle.setRotation(expanded(position) ? 180f : 0f);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a running animation are ignored, which keeps the map and the visible
                // layout in step.
                if (!holder.expandableLayout.isAnimationRunning()) {
                    if (expanded(p)) {
                        holder.expandableLayout.hide();
                    } else {
                        holder.expandableLayout.show();
                    }
                    // Both angles are read before the map is flipped. An open card rotates from
                    // 180 to 0 and a closed one from 0 to 180, matching the setRotation values
                    // used at bind time.
                    CalterexWaiterUtils.createRotateAnimator(holder.triangle, expanded(p) ? 180f : 0f, expanded(p) ? 0f : 180f).start();
                    expand.put(p, !expanded(p));
                }
            }
        };
        holder.triangle.setOnClickListener(onClickListener);
        holder.cardView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        // Reads the static list on each call, so any change to todayOrders needs the matching
        // notify call on this adapter.
        return CalterexWaiterApplication.todayOrders.size();
    }

    /**
     * Makes every card collapsed on its next bind. It does not notify the adapter itself.
     */
    public void reset() {
        expand.clear();
    }

    private boolean expanded(int position) {
        // containsKey is checked first so that get never returns a null Boolean to unbox.
        return expand.containsKey(position) && expand.get(position);
    }

    /**
     * Called with the adapter position of the card whose refund button was tapped. Only orders
     * that report isAbleRefund get a click handler.
     */
    interface OnRefundListener {
        void onRefund(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView orderId;
        public TextView payType;
        public TextView date;
        public View triangle;
        public TextView id;
        public TextView tableId;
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
        public AutofitTextView reprint;
        public MealInOrderAdapter mealInOrderAdapter;
        /**
         * Starts as an empty list and is replaced by the order's own meal list on every bind.
         */
        public ArrayList<MealInOrder> meals = new ArrayList<>();
        public DiscountInOrderAdapter discountInOrderAdapter;

        public ViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.card_view);
            orderId = (TextView) v.findViewById(R.id.order_id);
            payType = (TextView) v.findViewById(R.id.pay_type);
            date = (TextView) v.findViewById(R.id.date);
            triangle = v.findViewById(R.id.triangle);
            id = (TextView) v.findViewById(R.id.id);
            tableId = (TextView) v.findViewById(R.id.table_id);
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
            reprint = (AutofitTextView) v.findViewById(R.id.reprint);
        }
    }

    /**
     * Stores the id before starting the task, because the later callbacks have no other way to
     * know which order is being reprinted.
     */
    private void reprint(int id) {
        orderId = id;
        progressDialog = new MaterialDialog.Builder(context)
                .title("加载中……")
                .content("正在加载打印机信息，请耐心等候。")
                .cancelable(true)
                .progress(true, 0)
                .negativeText("取消")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The only button on this dialog is the negative one. It calls
                        // GetPrinterAsyncTask's static cancel, which is not tied to the instance
                        // started below.
                        GetPrinterAsyncTask.cancel();
                    }
                })
                .show();
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new GetPrinterAsyncTask(mOnGetPrinterAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    private OnGetPrinterAsyncTaskListener mOnGetPrinterAsyncTaskListener = new OnGetPrinterAsyncTaskListener() {
        @Override
        public void success() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Reads the shared CalterexWaiterApplication.printers list after the task reports
            // success. When it is empty, a dialog that only its buttons can close offers the help
            // call.
            if (CalterexWaiterApplication.printers.size() == 0) {
                new MaterialDialog.Builder(context)
                        .title("打印机数量为零")
                        .content("您的餐厅打印机数量为零，是否需要联系客服为您安装打印机？")
                        .cancelable(false)
                        .positiveText("联系客服")
                        .negativeText("取消")
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (which.equals(DialogAction.POSITIVE)) {
                                    CalterexWaiterUtils.callForHelp(context);
                                }
                            }
                        })
                        .show();
            } else {
                // Passes this adapter as the listener, so selected() continues the reprint once
                // printers are chosen.
                new SelectPrinterDialog(context, ServiceRecordFragmentRecyclerViewAdapter.this).show();
            }
        }

        @Override
        public void fail() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            new MaterialDialog.Builder(context)
                    .title("加载失败")
                    .content("加载打印机信息失败，是否重新加载？")
                    .cancelable(true)
                    .positiveText("重新加载")
                    .negativeText("取消")
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Retrying closes this dialog and calls reprint with the stored id
                            // again, which opens a new progress dialog and starts a new printer
                            // task.
                            if (which.equals(DialogAction.POSITIVE)) {
                                dialog.dismiss();
                                reprint(orderId);
                            }
                        }
                    })
                    .show();
        }

        @Override
        public void signOut() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // After closing the progress dialog, hands control to forceToLoginFor401, so no
            // further reprint step runs.
            CalterexWaiterUtils.forceToLoginFor401(context);
        }
    };

    @Override
    public void selected(JSONArray jsonArray) {
        // jsonArray holds what SelectPrinterDialog returned. It is posted together with the
        // orderId stored by the last reprint call.
        new PostReprintAsyncTask(mOnPostReprintAsyncTaskListener, orderId, jsonArray).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private OnPostReprintAsyncTaskListener mOnPostReprintAsyncTaskListener = new OnPostReprintAsyncTaskListener() {
        @Override
        public void success() {
            CalterexWaiterUtils.showToast("重新打印订单成功");
        }

        @Override
        public void fail(String msg) {
            // Shows the message from the task as it is.
            CalterexWaiterUtils.showToast(msg);
        }

        @Override
        public void signOut() {
            CalterexWaiterUtils.forceToLoginFor401(context);
        }
    };
}
