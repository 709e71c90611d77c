/*
 * Screen for viewing and editing the VIP ladder (level thresholds, discounts and the
 * cash-to-points rate) held in the VipLadder singleton. On create it shows the ladder already in
 * memory, or else runs GetVipLadderAsyncTask behind a cancelable loading dialog; swipe-to-refresh
 * runs the same load. On success it takes a backup and shows the list; failure offers retry or
 * close, and sign-out sends the user to login. Taps relayed by the adapter open input dialogs that
 * write straight into the singleton and redraw the list. Back and the title back button both go
 * through end.
 */
package com.calterex.braecowaiter.Controllers.Me.Vip;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnGetVipLadderAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.VipLadder;
import com.calterex.braecowaiter.Model.VipLevel;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.GetVipLadderAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.InputDiscountLevelDialog;
import com.calterex.braecowaiter.UIs.Dialog.InputExpPerCashDialog;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;
import com.calterex.braecowaiter.UIs.Dialog.RetryDialog;
import com.calterex.braecowaiter.UIs.Dialog.TwoChoiceDialog;
import com.calterex.braecowaiter.UIs.TitleLayout;

import org.json.JSONObject;

/**
 * Vip 会员等级／等级折扣／积分
 *
 */

public class MeFragmentVipLadder extends CalterexAppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        MeFragmentVipLadderAdapter.OnLevelClickListener,
        TitleLayout.OnTitleActionListener {

    /**
     * Kept as fields so every async callback can stop the refresh spinner and the loading dialog.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingDialog loadingDialog;

    private ListView listView;
    private MeFragmentVipLadderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_me_fragment_vip_ladder);

        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        // When the ladder is already loaded, no network call is made; showVipLadder still takes a
        // fresh backup of the in-memory state.
        if (VipLadder.getInstance().loaded()) {
            showVipLadder();
        } else {
            loadVipLadder();
        }
    }

    @Override
    public void onClick(final VipLevel vipLevel, final int position) {
        // A null level is what the adapter sends for its trailing points-rule row, so this branch
        // edits the cash-per-points rate.
        if (vipLevel == null) {
            new InputExpPerCashDialog(MeFragmentVipLadder.this, new InputExpPerCashDialog.OnInputCashPerExpListener() {
                @Override
                public void ok(int cash) {
                    VipLadder.getInstance().setExpPerCash(cash);
                    adapter.notifyDataSetChanged();
                }
            }, VipLadder.getInstance().getExpPerCash()).show();
        } else {
            if (vipLevel.getExp() == 0) {
                // 不能编辑等级为 0 的
                return;
            }
            // The neighbouring indices position - 1 and position + 1 are handed to the dialog;
            // tapping row 2 passes 1 and 3, and the first row passes -1.
            new InputDiscountLevelDialog(MeFragmentVipLadder.this, new InputDiscountLevelDialog.OnInputDiscountLevelListener() {
                @Override
                public void ok(int exp, int discount) {
                    // The new values are written to the singleton's level at this position, and
                    // the adapter then redraws every row from the singleton.
                    VipLadder.getInstance().getLevel(position).setExp(exp);
                    VipLadder.getInstance().getLevel(position).setDiscount(discount);

                    adapter.notifyDataSetChanged();
                }
            }, vipLevel.getExp(), vipLevel.getDiscount(), position - 1, position + 1).show();
        }
    }

    @Override
    public void onRefresh() {
        loadVipLadder();
    }

    @Override
    public void clickTitleBack() {
        end();
    }

    @Override
    public void doubleClickTitle() {

    }

    @Override
    public void clickTitleEdit() {
        save();
    }

    @Override
    public void onBackPressed() {
        end();
    }

    /**
     * Runs after every successful load, including swipe refreshes, so each load replaces the
     * backup and the adapter with ones built from the newly loaded state.
     */
    private void showVipLadder() {

        // 添加备份用于修改检测
        VipLadder.getInstance().createBackup();

        adapter = new MeFragmentVipLadderAdapter(MeFragmentVipLadder.this);

        listView = (ListView) findView(R.id.list_view);
        listView.setAdapter(adapter);

    }

    private void loadVipLadder() {
        // Cancelling the loading dialog stops the task and closes the activity, so the screen is
        // never left open without a ladder.
        loadingDialog = new LoadingDialog(mContext, new LoadingDialog.OnCancelListener() {
            @Override
            public void cancel() {
                GetVipLadderAsyncTask.cancel();
                finish();
            }
        }, true, "加载中", "加载会员等级信息中……").showDialog();

        // The thread-pool executor lets this task run without waiting behind other AsyncTasks on
        // the default serial executor.
        new GetVipLadderAsyncTask(
                mOnGetVipLadderAsyncTaskListener
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each callback first dismisses the loading dialog and stops the spinner; both can be showing,
     * because a swipe refresh also opens the loading dialog.
     */
    private OnGetVipLadderAsyncTaskListener mOnGetVipLadderAsyncTaskListener = new OnGetVipLadderAsyncTaskListener() {
        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            showVipLadder();
        }

        @Override
        public void fail(final String reason) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }

            // No dialog is shown if the context is gone, so a failure is then silent.
            if (mContext != null) {
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() {
                        // Retry repeats the whole load, including a new loading dialog.
                        loadVipLadder();
                    }

                    @Override
                    public void cancel() {
                        finish();
                    }
                }, "加载失败", "加载会员等级信息失败", "重试", "取消").show();
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (mContext != null) {
                // Sign-out is handed to the shared utility that forces a return to login.
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };

    private void end() {
        // Back and title back both end here. Unsaved changes prompt save or discard, and cancel
        // drops the edited ladder, so the next visit loads it again.
        if (VipLadder.getInstance().isChanged()) {
            new TwoChoiceDialog(mContext, new TwoChoiceDialog.OnTwoChoiceListener() {
                @Override
                public void ok() {
                    save();
                }

                @Override
                public void cancel() {
                    VipLadder.getInstance().reset(new JSONObject());
                    finish();
                }
            }, "保存", "会员等级信息已经修改，请问是否保存？", "保存", "取消").show();
        } else {
            finish();
        }
    }

    private void save() {
    }
}
