package com.calterex.braecowaiter.Controllers.Service.Vip;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnGetVipAsyncTaskListener;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.GetVipAsyncTask;
import com.calterex.braecowaiter.UIs.LazyFragment;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

/**
 * The shop's members, a page at a time: the first page when the page is first shown, the next one
 * when the list is scrolled near its end, all again on a pull.
 */
public class ServiceVipFragment extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener, ServiceVipFragmentRecyclerViewAdapter.OnItemClickListener {

    private static final int VIP_PER_PAGE = 10;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SuperRecyclerView superRecyclerView;
    private ServiceVipFragmentRecyclerViewAdapter adapter;
    private TextView emptyTip;

    /**
     * Set while the first page of a load or refresh is pending, so another pull is ignored.
     */
    private boolean isRefreshing = false;

    private boolean isPrepared = false;
    private boolean isLoaded = false;

    private OnGetVipAsyncTaskListener mOnGetVipAsyncTaskListener = new OnGetVipAsyncTaskListener() {

        @Override
        public void success() {
            isLoaded = true;
            isRefreshing = false;
            swipeRefreshLayout.setRefreshing(false);
            CalterexWaiterApplication.currentVipsPage++;
            if (CalterexWaiterApplication.maxVips == 0) {
                emptyTip.setText("本店尚未有会员");
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void fail(String message) {
            isLoaded = true;
            isRefreshing = false;
            emptyTip.setText("加载会员失败，请下拉刷新重试");
            swipeRefreshLayout.setRefreshing(false);
            superRecyclerView.hideMoreProgress();
            CalterexWaiterUtils.showToast("获取会员列表失败（" + message + "）");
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

        View vipLayout = inflater.inflate(R.layout.fragment_service_vip, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) vipLayout.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        superRecyclerView = (SuperRecyclerView) vipLayout.findViewById(R.id.recycler_view);
        adapter = new ServiceVipFragmentRecyclerViewAdapter(this);
        CalterexWaiterUtils.setLinearStyle(superRecyclerView, getContext(), null, this, VIP_PER_PAGE + 1, adapter);

        // Only the outer SwipeRefreshLayout reacts to a pull, so the empty tip can be pulled too.
        superRecyclerView.getSwipeToRefresh().setEnabled(false);

        emptyTip = (TextView) superRecyclerView.getEmptyView().findViewById(R.id.empty_tip);

        isPrepared = true;
        return vipLayout;
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || isLoaded || isRefreshing) {
            return;
        }
        // The shared list outlives a sign-out, so each first load starts again from page 1.
        isRefreshing = true;
        CalterexWaiterApplication.vips.clear();
        adapter.notifyDataSetChanged();
        CalterexWaiterApplication.currentVipsPage = 1;
        GetVipAsyncTask.TASK_ID++;
        getVips();
    }

    @Override
    public void onRefresh() {
        if (!isRefreshing) {
            isLoaded = false;
            lazyLoad();
        }
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // An empty list is filled by lazyLoad or onRefresh; a full one needs nothing more.
        if (CalterexWaiterApplication.vips.size() != 0 && CalterexWaiterApplication.vips.size() < CalterexWaiterApplication.maxVips) {
            getVips();
        } else {
            superRecyclerView.hideMoreProgress();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    private void getVips() {
        new GetVipAsyncTask(mOnGetVipAsyncTaskListener, CalterexWaiterApplication.currentVipsPage, GetVipAsyncTask.TASK_ID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + VIP_PER_PAGE);
        emptyTip.setText("加载会员中");
    }
}
