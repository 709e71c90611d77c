/*
 * Lets the user act on each suspended takeaway order through the rows of
 * MessageSuspandedTakeawayFragmentRecyclerViewAdapter, which calls accept, execute or reject on
 * this fragment. Each action shows a loading dialog held in the shared loadingDialog field, runs a
 * task on the thread pool, and lets a listener dismiss the dialog and report the result. Execute
 * remembers the order id so its success can drop that order from the shared list and update the
 * host activity's badge. For a received order, reject starts RefundActivity instead, and
 * onActivityResult then fetches the refunded order again and swaps it into the list.
 */
package com.calterex.braecowaiter.Controllers.Message.Suspanded;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Controllers.Common.RefundActivity;
import com.calterex.braecowaiter.Interfaces.OnGetOneOrderAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnPostOrderAcceptAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnPostOrderExecuteAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnPostOrderRejectAsyncTaskListener;
import com.calterex.braecowaiter.Model.AuthorityManager;
import com.calterex.braecowaiter.Model.Order;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.GetOneOrderAsyncTask;
import com.calterex.braecowaiter.Tasks.PostOrderAcceptAsyncTask;
import com.calterex.braecowaiter.Tasks.PostOrderExecuteAsyncTask;
import com.calterex.braecowaiter.Tasks.PostOrderRejectAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;
import com.calterex.braecowaiter.UIs.Dialog.MessageDialog;
import com.calterex.braecowaiter.UIs.Dialog.TwoChoiceCloseDialog;
import com.calterex.braecowaiter.UIs.PhoneOrderDecoration;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

/**
 * Lists the orders in CalterexWaiterApplication.suspendedTakeaway and sends accept, execute, reject
 * and refund actions for them. Each action runs as an async task behind a loading dialog, and its
 * listener reports the result in a dialog.
 */
public class MessageSuspandedTakeawayFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener, MessageSuspandedTakeawayFragmentRecyclerViewAdapter.OnTakeawayDealListener {
    private SuperRecyclerView recyclerView;
    private MessageSuspandedTakeawayFragmentRecyclerViewAdapter adapter;
    /**
     * Host activity saved in onAttach; it stays null if the context is not an Activity, and the
     * execute success only updates the badge when it is a MessageSuspanded.
     */
    private Activity activity;

    /**
     * One dialog field for every action; a new action replaces it, so a listener dismisses the
     * most recently shown dialog, not necessarily the one its own action opened.
     */
    private LoadingDialog loadingDialog;
    /**
     * Only execute writes this; the execute success listener reads it to find the order to remove,
     * so it must be set before that task starts.
     */
    private String operatedOrderId = null;

    /**
     * Used both as the request code for RefundActivity and as the result code onActivityResult
     * waits for.
     */
    private static final int REFUND = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View messageLayout = inflater.inflate(R.layout.fragment_message_takeaway, container, false);
        recyclerView = (SuperRecyclerView) messageLayout.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Spaces the rows by 10 dp, converted to pixels for this context.
        recyclerView.addItemDecoration(new PhoneOrderDecoration(CalterexWaiterUtils.dp2px(10, getContext())));
        recyclerView.setRefreshListener(this);
        recyclerView.setRefreshingColorResources(R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary);
        recyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Passing this as the listener is how row buttons reach accept, execute and reject.
        adapter = new MessageSuspandedTakeawayFragmentRecyclerViewAdapter(this);
        recyclerView.setAdapter(adapter);
        return messageLayout;
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads nothing; the spinner is just stopped after 3000 ms, and the
        // null check covers a view that is gone by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null)
                    recyclerView.getSwipeToRefresh().setRefreshing(false);
            }
        }, 3000);
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {

    }

    public void notifyDataSetChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private OnPostOrderAcceptAsyncTaskListener mOnPostOrderAcceptAsyncTaskListener = new OnPostOrderAcceptAsyncTaskListener() {
        @Override
        public void success() {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            // getContext() is null once the fragment is detached, so the result dialog is skipped
            // rather than shown on a missing context.
            if (getContext() != null)
                new MessageDialog(getContext(), null, "确认订单成功", "订单已确认", "确认").show();
        }

        @Override
        public void fail(String errorinfo) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (getContext() != null)
                new MessageDialog(getContext(), null, "确认订单失败", errorinfo, "确认").show();
        }

        @Override
        public void signOut() {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            // A sign-out result sends the user back to login through the shared helper.
            CalterexWaiterUtils.forceToLoginFor401(getContext());
        }
    };

    @Override
    public void accept(final String order) {
        // The dialog is shown before the task starts so the listener always has one to dismiss.
        loadingDialog = new LoadingDialog(getContext(), null, false, "确认接单", "正在确认接单").showDialog();
        new PostOrderAcceptAsyncTask(mOnPostOrderAcceptAsyncTaskListener, order).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private OnPostOrderExecuteAsyncTaskListener mOnPostOrderExecuteAsyncTaskListener = new OnPostOrderExecuteAsyncTaskListener() {
        @Override
        public void success() {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (getContext() != null)
                new MessageDialog(getContext(), null, "出单制作成功", "出单制作成功", "确认").show();

            // Removes the first order whose id matches the executed one; if none matches, the list
            // stays as it was.
            for (int i = 0; i < CalterexWaiterApplication.suspendedTakeaway.size(); i++) {
                if (CalterexWaiterApplication.suspendedTakeaway.get(i).getId().equals(operatedOrderId)) {
                    CalterexWaiterApplication.suspendedTakeaway.remove(i);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            if (activity instanceof MessageSuspanded)
                ((MessageSuspanded) activity).setTakeawayNum();
        }

        @Override
        public void fail(String errorinfo) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (getContext() != null)
                new MessageDialog(getContext(), null, "出单制作失败", errorinfo, "确认").show();
        }

        @Override
        public void signOut() {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            CalterexWaiterUtils.forceToLoginFor401(getContext());
        }
    };

    @Override
    public void execute(String order) {
        // Stored before the task runs, because the success listener matches on it.
        operatedOrderId = order;
        loadingDialog = new LoadingDialog(getContext(), null, false, "出单制作", "正在出单制作").showDialog();
        new PostOrderExecuteAsyncTask(mOnPostOrderExecuteAsyncTaskListener, order).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void reject(final int position) {
        // The position indexes CalterexWaiterApplication.suspendedTakeaway directly, so the
        // adapter's row order must be the list's order.
        final Order order = CalterexWaiterApplication.suspendedTakeaway.get(position);
        // Received orders go to a refund, gated by the permission check; other orders are rejected
        // only after the user confirms in a two-choice dialog.
        if (order.isReceived()) {
            // refund permission
            if (!AuthorityManager.ableTo(67108864L)) {
                AuthorityManager.showDialog(getContext(), "为客人退款");
            } else {
                // The order is passed through a static application field, which RefundActivity and
                // onActivityResult read.
                CalterexWaiterApplication.refundOrder = CalterexWaiterApplication.suspendedTakeaway.get(position);
                startActivityForResult(new Intent(getContext(), RefundActivity.class), REFUND);
            }
        } else {
            new TwoChoiceCloseDialog(getContext(),
                    new TwoChoiceCloseDialog.OnTwoChoiceCloseListener() {
                        @Override
                        public void ok() {
                            loadingDialog = new LoadingDialog(getContext(), null, false, "拒单", "正在拒单").showDialog();
                            // Uses the order captured before the dialog opened, so the list may
                            // change meanwhile without changing which order is rejected.
                            new PostOrderRejectAsyncTask(mOnPostOrderRejectAsyncTaskListener, order.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                        @Override
                        public void cancel() {

                        }
                    },
                    "拒单",
                    "您确认要拒单吗？",
                    "确认",
                    "取消"
            ).show();
        }
    }

    /**
     * Unlike execute, a successful accept or reject only reports the result and leaves the order
     * in the list.
     */
    private OnPostOrderRejectAsyncTaskListener mOnPostOrderRejectAsyncTaskListener = new OnPostOrderRejectAsyncTaskListener() {
        @Override
        public void success() {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (getContext() != null)
                new MessageDialog(getContext(), null, "拒单成功", "拒单成功", "确认").show();
        }

        @Override
        public void fail(String errorinfo) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (getContext() != null)
                new MessageDialog(getContext(), null, "拒单失败", errorinfo, "确认").show();
        }

        @Override
        public void signOut() {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            CalterexWaiterUtils.forceToLoginFor401(getContext());
        }
    };

    private OnGetOneOrderAsyncTaskListener mOnGetOneOrderAsyncTaskListener = new OnGetOneOrderAsyncTaskListener() {
        @Override
        public void success(Order order) {
            CalterexWaiterUtils.showToast("更新退款外卖订单成功");
            // Replaces, by id, the entry for the order fetched after a refund, then redraws the
            // rows; the list size and badge count do not change.
            for (int i = 0; i < CalterexWaiterApplication.suspendedTakeaway.size(); i++) {
                if (CalterexWaiterApplication.suspendedTakeaway.get(i).getId().equals(order.getId())) {
                    CalterexWaiterApplication.suspendedTakeaway.set(i, order);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void fail(String errorinfo) {
            CalterexWaiterUtils.showToast(errorinfo);
        }

        @Override
        public void signOut() {
            CalterexWaiterUtils.forceToLoginFor401(getContext());
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when RefundActivity returns result code 0; any other result leaves the list as
        // it was.
        if (requestCode == REFUND && resultCode == REFUND) {
            CalterexWaiterUtils.showToast("您刚才进行了退款操作，正在为您更新退款的外卖订单……");
            // Fetches by getOrderId() of the stored refund order, while the success listener
            // matches the returned order by getId().
            new GetOneOrderAsyncTask(mOnGetOneOrderAsyncTaskListener, CalterexWaiterApplication.refundOrder.getOrderId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
