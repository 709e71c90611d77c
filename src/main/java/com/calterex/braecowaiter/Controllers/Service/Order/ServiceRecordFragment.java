/*
 * Shows today's orders in a paged list backed by the shared CalterexWaiterApplication.todayOrders
 * list, which is handed to a GetOrderAsyncTask covering midnight to now. lazyLoad starts the first
 * load once the view exists and is visible. onRefresh clears the list and restarts at page 1, and
 * onMoreAsked asks for further pages until the list size equals maxTodayOrders. The load listener
 * advances todayOrdersPage only on success, so a failed page is asked for again with the same
 * number. A refund tapped in the adapter opens RefundActivity with the order stored in
 * refundOrder, and result code 0 refetches that one order and swaps it into the list.
 */
package com.calterex.braecowaiter.Controllers.Service.Order;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Controllers.Common.RefundActivity;
import com.calterex.braecowaiter.Enums.GetOrderType;
import com.calterex.braecowaiter.Interfaces.OnGetOneOrderAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnGetOrderAsyncTaskListener;
import com.calterex.braecowaiter.Model.AuthorityManager;
import com.calterex.braecowaiter.Model.Order;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.GetOneOrderAsyncTask;
import com.calterex.braecowaiter.Tasks.GetOrderAsyncTask;
import com.calterex.braecowaiter.UIs.ExpandableLayout;
import com.calterex.braecowaiter.UIs.InterpolatorInBack;
import com.calterex.braecowaiter.UIs.InterpolatorOutBack;
import com.calterex.braecowaiter.UIs.LazyFragment;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.Calendar;

/**
 * Acts as its own refresh, load-more, refund and click listener, so this one object is registered
 * with the swipe layout, the adapter and every filter view.
 */
public class ServiceRecordFragment extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener, ServiceRecordFragmentRecyclerViewAdapter.OnRefundListener, View.OnClickListener  {

    /**
     * Used by both axes of the show and hide animations, so the X and Y scales finish together.
     */
    private static final int SHOW_FILTER_DURATION = 300;
    /**
     * Request code that onActivityResult matches to tell a RefundActivity result apart.
     */
    private static final int REFUND = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ExpandableLayout expandableLayout;
    private SuperRecyclerView superRecyclerView;
    private ServiceRecordFragmentRecyclerViewAdapter adapter;
    private View filter;
    private TextView emptyTip;
    private View filterLayout;
    /**
     * Index i holds filter_i, matching the filterType values 0 to 3 that setFilterBackground uses
     * as indexes.
     */
    private TextView[] filters;
    /**
     * Static, so the selected filter is shared by every instance and outlives a recreated view; it
     * must stay in 0..3 to index filters.
     */
    private static int filterType = 0;

    /**
     * True while a show or hide animation runs; both methods and onTouch return early on it so
     * animations never overlap, and only the scaleY end listener clears it.
     */
    private boolean isFilterAnimating = false;
    /**
     * Flipped when an animation starts rather than when it ends, so it holds the target state.
     */
    private boolean isFilterShown = false;

    private int mLastFirstVisibleItem = -1;


    private boolean reflectFromRecordToSearch = true;

    /**
     * Starts true and is cleared when a page loads or fails, so pull-to-refresh is ignored until
     * the first load ends and while a refresh is still pending.
     */
    private boolean isRefreshing = true;

    /**
     * Set at the end of onCreateView; lazyLoad returns until then because the views it touches do
     * not exist yet.
     */
    private boolean isPrepared = false;
    /**
     * Set by every outcome, failures and sign-out included, so lazyLoad loads at most once and
     * later loads come from refresh or load-more.
     */
    private boolean isLoaded = false;

    /**
     * Handles the single-order reload started after a refund.
     */
    private OnGetOneOrderAsyncTaskListener mOnGetOneOrderAsyncTaskListener = new OnGetOneOrderAsyncTaskListener() {
        @Override
        public void success(Order order) {
            isLoaded = true;
            swipeRefreshLayout.setRefreshing(false);
            CalterexWaiterUtils.showToast("更新退款订单成功");
            // Replaces the first entry with the same order ID so the row keeps its position; if
            // none matches, the list is unchanged but the adapter is still notified.
            for(int i = 0; i<CalterexWaiterApplication.todayOrders.size();i++) {
                if(CalterexWaiterApplication.todayOrders.get(i).getOrderId() == order.getOrderId()) {
                    CalterexWaiterApplication.todayOrders.set(i, order);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void fail(String message) {
            isLoaded = true;
            CalterexWaiterUtils.showToast(message);
        }

        @Override
        public void signOut() {
            isLoaded = true;
            CalterexWaiterUtils.forceToLoginFor401(getContext());
        }
    };


    /**
     * Handles each page load; the redraw reads todayOrders, the same list getRecords hands to the
     * task.
     */
    private OnGetOrderAsyncTaskListener mOnGetOrderAsyncTaskListener = new OnGetOrderAsyncTaskListener() {

        @Override
        public void success(int maxOrderNum) {
            isLoaded = true;
            swipeRefreshLayout.setRefreshing(false);
            // onMoreAsked compares the list size against this total to decide when paging stops.
            CalterexWaiterApplication.maxTodayOrders = maxOrderNum;
            adapter.notifyDataSetChanged();
            CalterexWaiterApplication.todayOrdersPage++;
            isRefreshing = false;
            // A total of zero replaces the loading text that getRecords put in the empty view.
            if(CalterexWaiterApplication.maxTodayOrders == 0) {
                emptyTip.setText("今日尚未有流水订单");
            }
        }

        @Override
        public void fail(String message) {
            isLoaded = true;
            // Clearing the flag lets the pull-to-refresh the message asks for actually run.
            isRefreshing = false;
            emptyTip.setText("加载流水订单失败，请下拉刷新重试");
            swipeRefreshLayout.setRefreshing(false);
            CalterexWaiterUtils.showToast("获取今日流水订单失败（" + message + "）");
        }

        @Override
        public void signOut() {
            isLoaded = true;
            swipeRefreshLayout.setRefreshing(false);
            CalterexWaiterUtils.forceToLoginFor401(getContext());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View messageLayout = inflater.inflate(R.layout.fragment_service_record, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) messageLayout.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        expandableLayout = (ExpandableLayout) messageLayout.findViewById(R.id.expandable_layout);
        // Starts expanded without playing the expand animation.
        expandableLayout.showImmediately();

        filter = messageLayout.findViewById(R.id.filter);
        filter.setOnClickListener(this);
        filters = new TextView[]{(TextView)messageLayout.findViewById(R.id.filter_0), (TextView)messageLayout.findViewById(R.id.filter_1),(TextView)messageLayout.findViewById(R.id.filter_2),(TextView)messageLayout.findViewById(R.id.filter_3)};

        for(View view:filters) {
            view.setOnClickListener(this);
        }

        filterLayout = messageLayout.findViewById(R.id.filter_layout);
        // Pivot at the top edge with zero scale keeps the popup collapsed; pivotX is set later
        // because the width is still zero before layout.
        filterLayout.setPivotY(0);
        filterLayout.setScaleX(0);
        filterLayout.setScaleY(0);

        superRecyclerView = (SuperRecyclerView) messageLayout.findViewById(R.id.recycler_view);
        adapter=new ServiceRecordFragmentRecyclerViewAdapter(this);
        CalterexWaiterUtils.setLinearStyle(superRecyclerView, getContext(), null, this, 11, adapter);

        // Turns off the list's own pull gesture so only the outer swipeRefreshLayout, which calls
        // onRefresh, refreshes.
        superRecyclerView.getSwipeToRefresh().setEnabled(false);

        superRecyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        superRecyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        // This tip is the list's empty view text and is rewritten for loading, failure, no orders
        // and missing permission.
        emptyTip = (TextView) superRecyclerView.getEmptyView().findViewById(R.id.empty_tip);

        if(!AuthorityManager.ableTo(2048L))
        {
            emptyTip.setText("抱歉，您没有浏览流水订单的权限。如需开启该项权限，请联系店长对您的权限进行修改");
        }

        // Posted so it runs after layout, when getWidth returns the real width; a right-edge pivot
        // makes the popup grow from the top-right corner.
        superRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                filterLayout.setPivotX(filterLayout.getWidth());
                filterLayout.setVisibility(View.GONE);
            }
        });

        isPrepared = true;
        return messageLayout;
    }


    @Override
    protected void lazyLoad() {
        // Returns until the views exist and the fragment is visible.
        if (!isPrepared || !isVisible) {
            return;
        }
        // Bumped on every visible call, even with no load, so the next GetOrderAsyncTask built in
        // getRecords gets a new id.
        GetOrderAsyncTask.TODAY_TASK_ID++;
        if(AuthorityManager.ableTo(2048L)) {
            // Only the first visible call loads; isLoaded is set by any listener outcome.
            if(!isLoaded) {
                getRecords();
            }
        } else {
            AuthorityManager.showDialog(getContext(), "查看流水订单");
        }
    }


    /**
     * Expands the header before scrolling so the top of the list and the header show together.
     */
    public void scrollToTop() {
        setExpandableLayoutState(true);
        superRecyclerView.getRecyclerView().smoothScrollToPosition(0);
    }

    @Override
    public void onRefresh() {
        // The swipe gesture has already started the spinner, so it is stopped when the permission
        // dialog closes.
        if (!AuthorityManager.ableTo(2048L)) {
            MaterialDialog dialog = AuthorityManager.showDialog(getContext(), "查看流水订单");
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } else {
            // Ignored until the previous load has finished or failed.
            if(!isRefreshing) {
                isRefreshing = true;

                CalterexWaiterApplication.todayOrders.clear();
                adapter.reset();
                adapter.notifyDataSetChanged();
                // Must be reset before getRecords, which reads the page number, so the first page
                // is fetched again.
                CalterexWaiterApplication.todayOrdersPage = 1;
                GetOrderAsyncTask.TODAY_TASK_ID++;

                getRecords();
            }
        }
    }
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        CalterexWaiterUtils.log(overallItemsCount+" "+itemsBeforeMore+" "+maxLastVisiblePosition);
        if (!AuthorityManager.ableTo(2048L)) {

            superRecyclerView.hideMoreProgress();
        } else {

            // With 10 loaded and a total of 25, the next page is fetched; at 25 of 25 the spinner
            // is hidden. An empty list also stops here, so the first page always comes from
            // lazyLoad or onRefresh.
            if(CalterexWaiterApplication.todayOrders.size() != 0 && CalterexWaiterApplication.todayOrders.size() != CalterexWaiterApplication.maxTodayOrders) {
                getRecords();
            } else {
                superRecyclerView.hideMoreProgress();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter:
                if (isFilterShown) {
                    hideFilters();
                } else {
                    showFilters();
                }
                break;
            // A filter choice records filterType, then restyles the buttons and closes the popup.
            case R.id.filter_0:
                filterType = 0;
                setFilterBackground();
                break;
            case R.id.filter_1:
                filterType = 1;
                setFilterBackground();
                break;
            case R.id.filter_2:
                filterType = 2;
                setFilterBackground();
                break;
            case R.id.filter_3:
                filterType = 3;
                setFilterBackground();
                break;
            default:
                break;
        }

    }

    /**
     * Closes the open popup when a touch lands outside it; touches during an animation are
     * ignored.
     */
    public void onTouch(float x, float y) {
        if (isFilterShown && !isFilterAnimating) {
            if (!CalterexWaiterUtils.isPointInsideView(x, y, filterLayout)) {
                hideFilters();
            }
        }
    }

    private void setFilterBackground() {
        // The bound 4 matches the length of filters.
        for(int i = 0; i<4;i++) {
            if(i!=filterType) {
                filters[i].setTextColor(Color.BLACK);
                filters[i].setBackgroundResource(R.drawable.button_unselected_filter);
            } else {
                filters[i].setTextColor(Color.WHITE);
                filters[i].setBackgroundResource(R.drawable.button_selected_filter);
            }
        }

        // Does nothing if the popup is already closed or animating.
        hideFilters();
    }



    public void showFilters() {
        if (isFilterAnimating || isFilterShown) {
            return;
        }
        // Both flags are set before the animators start, so repeated taps return at the guard
        // above.
        isFilterAnimating = true;
        isFilterShown = true;

        filterLayout.setVisibility(View.VISIBLE);

        // Reset to zero so the animation starts from collapsed whatever scale was left before.
        filterLayout.setScaleX(0);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(filterLayout,"scaleX", 0, 1).setDuration(SHOW_FILTER_DURATION);
        scaleXAnimator.setInterpolator(new InterpolatorOutBack());
        scaleXAnimator.start();

        filterLayout.setScaleY(0);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(filterLayout,"scaleY", 0, 1).setDuration(SHOW_FILTER_DURATION);
        scaleYAnimator.setInterpolator(new InterpolatorOutBack());
        // Only the Y animator clears the flag; the X animator has the same duration and ends at
        // the same time.
        scaleYAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isFilterAnimating = false;
            }
        });
        scaleYAnimator.start();
    }

    public void hideFilters(){
        if (isFilterAnimating || !isFilterShown) {
            return;
        }
        isFilterAnimating = true;
        isFilterShown = false;

        // Reset to full scale so the shrink always starts from fully open.
        filterLayout.setScaleX(1);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(filterLayout,"scaleX", 1, 0).setDuration(SHOW_FILTER_DURATION);
        scaleXAnimator.setInterpolator(new InterpolatorInBack());
        scaleXAnimator.start();

        filterLayout.setScaleY(1);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(filterLayout,"scaleY", 1, 0).setDuration(SHOW_FILTER_DURATION);
        scaleYAnimator.setInterpolator(new InterpolatorInBack());
        scaleYAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isFilterAnimating = false;
                // Hidden only at the end so the popup stays visible while it shrinks.
                filterLayout.setVisibility(View.GONE);
            }
        });
        scaleYAnimator.start();
    }

    /**
     * Does nothing while the layout is animating or already in the asked state; open true while
     * shown changes nothing.
     */
    public void setExpandableLayoutState(boolean open) {
        if (!expandableLayout.isAnimationRunning()) {
            if (open && expandableLayout.isHide()) {
                expandableLayout.show();
            }
            if (!open && expandableLayout.isShow()) {
                expandableLayout.hide();
            }
        }
    }

    /**
     * Builds the time range passed to the task: today's midnight in local time up to now, both in
     * Unix seconds.
     */
    private void getRecords() {

        Calendar todaySt = Calendar.getInstance();
        // The millisecond field is kept, so at 14:30:15.250 the start is 00:00:00.250, and the
        // division by 1000 drops the 250.
        todaySt.set(Calendar.HOUR_OF_DAY, 0);
        todaySt.set(Calendar.MINUTE, 0);
        todaySt.set(Calendar.SECOND, 0);
        todaySt.add(Calendar.SECOND, 0);

        Calendar todayEd = Calendar.getInstance();

        new GetOrderAsyncTask(mOnGetOrderAsyncTaskListener,CalterexWaiterApplication.todayOrdersPage, GetOrderAsyncTask.TODAY_TASK_ID,CalterexWaiterApplication.todayOrders, GetOrderType.TODAY).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ""+todaySt.getTime().getTime()/1000, ""+todayEd.getTime().getTime()/1000, "10");
        // Set after the task starts; each listener outcome replaces this text when the load ends.
        emptyTip.setText("加载流水订单中");
    }

    @Override
    public void onRefund(int position) {

        // Refunds use a separate permission check from viewing the list.
        if (!AuthorityManager.ableTo(67108864L)) {

            AuthorityManager.showDialog(getContext(), "为客人退款");
        } else {

            // Kept in the shared field so onActivityResult can read the order ID after the
            // activity returns.
            CalterexWaiterApplication.refundOrder = CalterexWaiterApplication.todayOrders.get(position);

            startActivityForResult(new Intent(getContext(), RefundActivity.class), REFUND);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REFUND:
                switch (resultCode) {
                    // Only result code 0 starts the refetch; any other code leaves the list as it
                    // is.
                    case 0:
                        CalterexWaiterUtils.showToast("您刚才进行了退款操作，正在为您更新退款的订单……");

                        // Refetches by the stored order ID; the listener swaps the fresh order
                        // into todayOrders.
                        new GetOneOrderAsyncTask(mOnGetOneOrderAsyncTaskListener, CalterexWaiterApplication.refundOrder.getOrderId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;

                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
