/*
 * Manages the dish menu screen: it loads the menu through GetMenuAsyncTask, shows it in a
 * pinned-section list, and lets the user search by text, filter by category, or switch into an
 * edit mode that works on the dishes selected in the adapter. In edit mode, selected dishes can be
 * deleted, moved or copied to another category, stopped or resumed, and a category can be opened
 * for sorting. Each edit action runs in the same order: read the selection, show a category or
 * confirmation dialog, then start an async task. That task's listener dismisses the shared
 * loadingDialog and, on success, starts a fresh menu load that rebuilds the adapter; on failure it
 * offers a retry of the same step. Search and filter both go through the NormalEditor singleton
 * and then refresh the adapter. The search bar slides in and out by animating the x of four views
 * between positions measured once after layout.
 */
package com.calterex.braecowaiter.Controllers.Me.Normal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnGetMenuAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetDishCopyCategoryAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetDishDeleteAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetDishDisableAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetDishEnableAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetDishUpdateCategoryAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.NormalEditor;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.GetMenuAsyncTask;
import com.calterex.braecowaiter.Tasks.SetDishCopyCategoryAsyncTask;
import com.calterex.braecowaiter.Tasks.SetDishDeleteAsyncTask;
import com.calterex.braecowaiter.Tasks.SetDishDisableAsyncTask;
import com.calterex.braecowaiter.Tasks.SetDishEnableAsyncTask;
import com.calterex.braecowaiter.Tasks.SetDishUpdateCategoryAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.DeleteDialog;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;
import com.calterex.braecowaiter.UIs.Dialog.RetryDialog;
import com.calterex.braecowaiter.UIs.Dialog.SelectCategoryDialog;
import com.calterex.braecowaiter.UIs.Dialog.TwoChoiceDialog;
import com.calterex.braecowaiter.UIs.ExpandableLayout;
import com.calterex.braecowaiter.UIs.InterpolatorOutBack;
import com.calterex.braecowaiter.UIs.TitleLayout;
import com.hb.views.PinnedSectionListView;

import java.util.ArrayList;

/**
 * 首页-我(餐品管理)
 */
public class MeFragmentNormal extends CalterexAppCompatActivity implements RetryDialog.OnRetryListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, MeFragmentNormalAdapter.OnMealClickListener, TitleLayout.OnTitleActionListener {
    /**
     * Duration in milliseconds of each of the four slide animators in showSearch and hideSearch.
     * They all share it, so the end of the search field's animator marks the whole slide as done.
     */
    private static final int SHOW_SEARCH_DURATION = 300;

    private static final String ENABLE_STRING = "复售";
    private static final String DISABLE_STRING = "停售";

    /**
     * Shown in the empty tip when a category filter leaves the adapter with a count of exactly 1,
     * which this code treats as a category with no dishes.
     */
    private static final String EMPTY_CATEGORY = "该品类下没有单品";
    /**
     * Shown in the empty tip when a text search leaves the adapter with a count of exactly 1.
     */
    private static final String EMPTY_SEARCH = "找不到该单品";

    /**
     * Shared by every operation: each load or edit action replaces it, and whichever listener
     * finishes dismisses the dialog that is current at that moment.
     */
    private LoadingDialog loadingDialog;

    private View searchLayout;
    private View searchIcon;
    private View closeIcon;

    private EditText search;
    private View searchText;

    private PinnedSectionListView listView;
    private MeFragmentNormalAdapter adapter;

    private TextView emptyText;

    private SwipeRefreshLayout swipeRefreshLayout;

    private View emptyTip;
    private TitleLayout title;
    private ExpandableLayout expandableLayout;

    private ExpandableLayout expandableLayoutEdit;
    private View delete;
    private View move;
    private View stop;
    private View copy;
    private TextView stopText;
    private View sort;

    private View filter;

    private boolean isSearchAnimating = false;
    private boolean isSearchShown = false;
    /**
     * The eight x positions stay -1 until initPositionValues fills them after the first layout
     * pass; the slide animations use them as start and end points.
     */
    private float searchIconStartX = -1;
    private float searchIconEndX = -1;
    private float searchStartX = -1;
    private float searchEndX = -1;
    private float closeIconStartX = -1;
    private float closeIconEndX = -1;
    private float searchTextStartX = -1;
    private float searchTextEndX = -1;

    // 滚动
    private int mLastFirstVisibleItem = -1;

    /**
     * Target category picked in move or copy. It is kept in a field because executeMove and
     * executeCopy read it later, after confirmation and again on each retry; move and copy
     * overwrite each other's value.
     */
    private int moveToCategoryId = -1;

    /**
     * While true, the text watcher ignores changes, so text set from code does not start a search.
     */
    private boolean stopEditTextSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_fragment_normal);

        // Dialogs below are built with mContext, and the task listeners check it for null before
        // showing anything.
        mContext = this;

        // 标题
        title = (TitleLayout) findViewById(R.id.title_layout);
        title.setOnTitleActionListener(this);

        // 刷新
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh starts disabled; the scroll listener turns it on only while the list
        // sits at its very top.
        swipeRefreshLayout.setEnabled(false);

        // 展开 layout
        expandableLayout = (ExpandableLayout) findViewById(R.id.expandable_layout);
        // Outside edit mode the search/filter bar is shown and the edit bar is hidden;
        // clickTitleEdit swaps the two.
        expandableLayout.showImmediately();

        // 搜索
        searchLayout = findViewById(R.id.search);
        searchLayout.setOnClickListener(this);
        searchIcon = findViewById(R.id.icon_search);
        search = (EditText) findViewById(R.id.edit_text);
        search.addTextChangedListener(categoryTextWatcher);
        closeIcon = findViewById(R.id.clear);
        closeIcon.setOnClickListener(this);
        searchText = findViewById(R.id.search_text);
        // Posted so initPositionValues runs after layout, when getX returns the views' laid-out
        // positions rather than zero.
        searchText.post(new Runnable() {
            @Override
            public void run() {
                initPositionValues();
            }
        });

        // 列表
        listView = (PinnedSectionListView) findView(R.id.list_view);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refresh is disabled first and turned back on only when item 0 is the first
                // visible row and its top is at 0. A downward swipe in the middle of the list
                // therefore scrolls instead of refreshing. With no child row, v is null and the
                // top counts as 0, so refresh is allowed on an empty list.
                swipeRefreshLayout.setEnabled(false);

                if (firstVisibleItem == 0) {
                    View v = listView.getChildAt(0);
                    if ((v != null ? v.getTop() : 0) == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    }
                }
            }
        });

        emptyTip = findView(R.id.empty_tip);
        // The empty tip starts hidden; the text watcher and the filter callback show it when their
        // result is empty.
        emptyTip.setVisibility(View.GONE);
        emptyText = (TextView) findView(R.id.empty_text);

        // 动态出现,编辑
        expandableLayoutEdit = (ExpandableLayout) findView(R.id.expandable_layout_edit);
        expandableLayoutEdit.hideImmediately();
        // 删除
        delete = findView(R.id.delete);
        delete.setOnClickListener(this);
        // 移动
        move = findView(R.id.move);
        move.setOnClickListener(this);
        // 停售
        stop = findView(R.id.stop);
        stop.setOnClickListener(this);
        stopText = (TextView) findView(R.id.stop_text);
        // 复制
        copy = findView(R.id.copy);
        copy.setOnClickListener(this);
        // 排序
        sort = findView(R.id.sort);
        sort.setOnClickListener(this);

        // 筛选
        filter = findView(R.id.filter);
        filter.setOnClickListener(this);

        // The menu state is held by CalterexWaiterApplication and decides whether to offer a retry,
        // restart the load, or show the list without a new request.
        switch (CalterexWaiterApplication.MENU_STATE) {
            case FAIL:
                new RetryDialog(mContext, this, "加载失败", "加载餐牌失败（网络异常）", "重新加载", "取消").show();
                break;

            case LOADING:
                // Any menu load still in flight is cancelled before a new one starts with this
                // activity's listener. Passing true means that cancelling the loading dialog
                // closes the screen.
                GetMenuAsyncTask.cancel();
                loadMenu(true);
                break;

            case SUCCESS:
                showNormal();
                break;
        }

        // Clearing the text fires categoryTextWatcher, which runs NormalEditor's search with an
        // empty string and, when an adapter exists, marks it as not searching.
        search.setText("");
    }

    /**
     * Builds a fresh adapter and attaches it, replacing the previous one. Called on entry when the
     * menu is already loaded, and after each successful load.
     */
    private void showNormal() {
        adapter = new MeFragmentNormalAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Leaves edit mode first so the edit bar is gone during the reload, then shows a loading
     * dialog and starts the load. cancelWillFinish is true for entry, retry and reloads after an
     * edit, and false for pull-to-refresh, where cancelling keeps the current list on screen.
     */
    private void loadMenu(boolean cancelWillFinish) {
        if (adapter != null
                && adapter.isEditing()) {
            clickTitleEdit();
        }

        showLoadingDialog("加载餐牌中……", cancelWillFinish);

        // THREAD_POOL_EXECUTOR lets the load run alongside other AsyncTasks instead of queuing
        // behind them on the serial default executor.
        new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancelling this dialog always cancels GetMenuAsyncTask, and it finishes the activity only
     * when cancelWillFinish is true. The edit-action listeners call this with true when they chain
     * a reload.
     */
    private void showLoadingDialog(String loadingText, final boolean cancelWillFinish) {
        loadingDialog = new LoadingDialog(mContext,
                new LoadingDialog.OnCancelListener() {
                    @Override
                    public void cancel() {
                        GetMenuAsyncTask.cancel();
                        if (cancelWillFinish) {
                            finish();
                        }
                    }
                },
                true,
                "加载中",
                loadingText)
                .showDialog();
    }

    @Override
    public void retry() {
        loadMenu(true);
    }

    @Override
    public void cancel() {
        finish();
    }

    /**
     * Receives the result of every GetMenuAsyncTask started here: entry, refresh, retry, or a
     * reload after an edit. Each branch first dismisses the loading dialog and stops the refresh
     * spinner, because either one may be showing, depending on how the load started.
     */
    private OnGetMenuAsyncTaskListener mOnGetMenuAsyncTaskListener = new OnGetMenuAsyncTaskListener() {
        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            swipeRefreshLayout.setRefreshing(false);

            CalterexWaiterUtils.showToast("加载餐牌成功");

            // Edit mode is left on the old adapter before it is replaced, so the title and both
            // bars return to their normal state.
            if (adapter != null
                    && adapter.isEditing()) {
                clickTitleEdit();// 再click一遍，变为非编辑模式
            }

            showNormal();
        }

        @Override
        public void fail(String message) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            swipeRefreshLayout.setRefreshing(false);

            if (mContext != null) {
                // Passes this activity as the retry listener, so retry reloads the menu and cancel
                // finishes the screen.
                new RetryDialog(mContext, MeFragmentNormal.this, "加载失败", message, "重新加载", "取消").show();
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            swipeRefreshLayout.setRefreshing(false);

            if (mContext != null) {
                // A sign-out result sends the user to login instead of offering a retry.
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                // Toggles the search bar. hideSearch does nothing while the field holds text, so a
                // tap with a query entered leaves the bar open.
                if (isSearchShown) {
                    hideSearch();
                } else {
                    showSearch();
                }
                break;

            case R.id.clear:
                // The text is cleared first because hideSearch only hides an empty field; clearing
                // also fires the text watcher, which resets the search.
                search.setText("");
                if (isSearchShown) {
                    hideSearch();
                }
                break;

            case R.id.delete:
                // The edit-bar buttons act only in edit mode, since each one works on the
                // adapter's current selection.
                if (adapter.isEditing()) {
                    delete();
                }
                break;

            case R.id.move:
                if (adapter.isEditing()) {
                    move();
                }
                break;

            case R.id.stop:
                if (adapter.isEditing()) {
                    stop();
                }
                break;

            case R.id.copy:
                if (adapter.isEditing()) {
                    copy();
                }
                break;

            case R.id.sort:
                if (adapter.isEditing()) {
                    sort();
                }
                break;

            case R.id.filter:
                // Filtering is available with or without edit mode.
                filter();
                break;
        }
    }

    @Override
    public void onClick(int id, boolean isCreating) {
        if (adapter.isEditing()) {
            boolean shouldStop = false;

            for (Meal m : adapter.getSelectedMeal()) {
                if (m.isAble()) {
                    shouldStop = true;
                    break;
                }
            }

            if (adapter.getSelectedMeal().size() == 0 || shouldStop) {
                stopText.setText("停售");
            } else {
                stopText.setText("复售");
            }

        } else {
            // start 编辑
            startNormalEdit(isCreating ? -1 : id);
        }
    }

    @Override
    public void longClick(int id, boolean isCreating) {
        if (!adapter.isEditing()) {
            if (isCreating) {
                startNormalEdit(-1);
            } else {
                clickTitleEdit();
            }
        }
    }

    private void startNormalEdit(int id) {
        // The id extra is -1 for a new dish. Request code 0 is shared with the sort screen, and
        // onActivityResult handles both the same way.
        Intent intent = new Intent(mContext, MeFragmentNormalEdit.class);
        intent.putExtra("id", id);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any result carrying successful=true, from the editor
        // or the sort screen, reloads the menu. A result with no intent leaves the list as it was.
        if (data != null
                && data.getBooleanExtra("successful", false)) {
            loadMenu(true);
        }
    }

    @Override
    public void onRefresh() {
        // Edit mode is left here before reloading, so the check inside loadMenu finds it already
        // off. Passing false means cancelling this load only stops it and keeps the screen open.
        if (adapter != null
                && adapter.isEditing()) {
            clickTitleEdit();// 再click一遍，变为非编辑模式
        }

        loadMenu(false);
    }

    @Override
    public void clickTitleBack() {
        finish();
    }

    @Override
    public void doubleClickTitle() {
        // A double tap on the title scrolls the list back to the top.
        listView.smoothScrollToPosition(0);
    }


    /**
     * 逻辑说明：
     * <p/>
     * 首页 - 管理餐牌事件 - 编辑按钮事件
     */
    @Override
    public void clickTitleEdit() {
        // Flips edit mode and keeps the title, the search/filter bar and the edit bar in step with
        // it. Entering edit mode shows 完成, hides the top bar (which also tries to close search)
        // and shows the edit bar; leaving reverses all three. A bar change is skipped while that
        // bar is animating. Does nothing while no adapter exists, as after a failed first load.
        if (adapter != null) {
            adapter.setEditing(!adapter.isEditing());
            title.setEdit(adapter.isEditing() ? "完成" : "管理");
            setExpandableLayoutState(!adapter.isEditing());
            setExpandableLayoutEditState(adapter.isEditing());

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 逻辑说明：
     * <p/>
     * 首页 - 餐品管理 - 筛选按钮事件
     */
    private void filter() {
        // Offers the categories in CalterexWaiterApplication.existentCategories; the choice
        // arrives in selected with its name and id.
        new SelectCategoryDialog(mContext,
                new SelectCategoryDialog.OnCategorySelectedListener() {
                    @Override
                    public void selected(String name, int id) {
                        // Clearing the text would fire the text watcher, and its search would
                        // replace the category filter just chosen. The flag suppresses that one
                        // callback (so the adapter is told here that the search has ended) and is
                        // reset once the filter has been applied.
                        stopEditTextSearch = true;
                        search.setText("");
                        // Applies the chosen category, then calls reset on NormalEditor. The
                        // adapter is marked as not searching here because the suppressed watcher
                        // did not do it.
                        NormalEditor.getInstance().selectCategory(id);
                        NormalEditor.getInstance().reset();
                        if (adapter != null) {
                            adapter.setSearching(false);
                            adapter.notifyDataSetChanged();

                            // A count of exactly 1 is taken as an empty category and shows
                            // EMPTY_CATEGORY; any other count hides the tip.
                            if (adapter.getCount() == 1) {
                                emptyTip.setVisibility(View.VISIBLE);
                                emptyText.setText(EMPTY_CATEGORY);
                            } else {
                                emptyTip.setVisibility(View.GONE);
                            }
                        }
                        stopEditTextSearch = false;
                    }
                },
                CalterexWaiterApplication.existentCategories,
                "选择品类",
                "筛选出：",
                "筛选",
                true,
                -1)
                .show();
    }

    /**
     * 逻辑说明：
     * <p/>
     * 首页 - 餐品管理 - 编辑和删除按钮事件
     */
    private void delete() {
        // With no dish selected, a toast is shown instead of the confirmation dialog.
        final ArrayList<Meal> meals = adapter.getSelectedMeal();

        if (meals.size() == 0 && mContext != null) {
            CalterexWaiterUtils.showToast("您尚未选择任何单品");
        } else {
            // Builds the confirmation text: the count, then each dish name on its own line, each
            // name followed by 、 except the last, which ends with 。. Example with dishes A and B:
            // "确认删除以下所选的 2 项单品吗？此操作不可逆。\nA、\nB。".
            StringBuilder builder = new StringBuilder("确认删除以下所选的 ");

            builder.append(String.valueOf(meals.size())).append(" 项单品吗？此操作不可逆。");
            for (int i = 0; i < meals.size(); i++) {
                builder.append("\n").append(meals.get(i).getCName());
                if (i == meals.size() - 1) {
                    builder.append("。");
                } else {
                    builder.append("、");
                }
            }

            new DeleteDialog(mContext, new DeleteDialog.OnDeleteListener() {
                @Override
                public void delete() {
                    // Deletion starts only when confirmed; cancel leaves the selection and edit
                    // mode as they are.
                    executeDelete();
                }

                @Override
                public void cancel() {
                }
            }, "删除单品", builder.toString()).show();
        }
    }

    /**
     * 逻辑说明：
     * <p/>
     * 首页 - 管理餐品 - 编辑列表 - 删除餐品
     * <p/>
     * 调删除的 api
     */
    private void executeDelete() {
        // Reads adapter.getSelectedMeal() when called rather than keeping the list built in
        // delete(), and a retry calls this method again, so it reads the selection anew.
        loadingDialog = new LoadingDialog(mContext, null, false, "正在删除", "正在删除所选单品……").showDialog();

        new SetDishDeleteAsyncTask(mOnSetDishDeleteAsyncTaskListener, adapter.getSelectedMeal()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * On success it chains a menu reload with a loading dialog whose cancel finishes the screen;
     * that reload's success leaves edit mode and rebuilds the adapter. On failure, retry repeats
     * only the delete request, and cancel just closes the dialog, keeping edit mode and the
     * selection.
     */
    private OnSetDishDeleteAsyncTaskListener mOnSetDishDeleteAsyncTaskListener = new OnSetDishDeleteAsyncTaskListener() {
        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            showLoadingDialog("删除单品成功，正在刷新餐牌中……", true);

            new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void fail(String message) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (mContext != null) {
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() {
                        executeDelete();
                    }

                    @Override
                    public void cancel() {
                    }
                }, "删除失败", "删除单品失败（网络异常）", "重新删除", "取消").show();
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (mContext != null) {
                // As with the menu load, a sign-out result sends the user to login.
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };

    /**
     * 逻辑说明：
     * <p/>
     * 首页 - 餐品管理 - 编辑餐品 - 移动按钮事件
     */
    private void move() {
        // Same empty-selection check as delete. Otherwise a category dialog picks the target, then
        // a confirmation dialog states the count and the category name.
        final ArrayList<Meal> meals = adapter.getSelectedMeal();

        if (meals.size() == 0 && mContext != null) {
            CalterexWaiterUtils.showToast("您尚未选择任何单品");
        } else {
            new SelectCategoryDialog(mContext,
                    new SelectCategoryDialog.OnCategorySelectedListener() {
                        @Override
                        public void selected(String name, int id) {
                            // Stored before confirmation so executeMove can read it when ok is
                            // tapped.
                            moveToCategoryId = id;

                            new TwoChoiceDialog(mContext, new TwoChoiceDialog.OnTwoChoiceListener() {
                                @Override
                                public void ok() {
                                    executeMove();
                                }

                                @Override
                                public void cancel() {
                                }
                            }, "移动单品", "确认将所选 " + meals.size() + " 项单品移动到 " + name + " 品类吗？", "确认", "取消").show();
                        }
                    },
                    CalterexWaiterApplication.existentCategories,
                    "选择品类",
                    "移动到：",
                    "移动",
                    false,
                    -1)
                    .show();
        }
    }

    /**
     * 逻辑说明：
     * <p/>
     * 首页 - 餐品管理 - 编辑餐品 - 移动按钮事件
     * <p/>
     * 移动 api
     */
    private void executeMove() {
        loadingDialog = new LoadingDialog(mContext, null, false, "正在移动", "正在移动所选单品……").showDialog();

        // Sends the current selection and moveToCategoryId; a retry calls this again and reads
        // both afresh.
        new SetDishUpdateCategoryAsyncTask(mOnSetDishUpdateCategoryAsyncTaskListener, adapter.getSelectedMeal(), moveToCategoryId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same flow as the delete listener: success dismisses the dialog and chains a reload, failure
     * offers a retry of the move alone.
     */
    private OnSetDishUpdateCategoryAsyncTaskListener mOnSetDishUpdateCategoryAsyncTaskListener = new OnSetDishUpdateCategoryAsyncTaskListener() {
        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            showLoadingDialog("移动单品成功，正在刷新餐牌中……", true);

            new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void fail(String message) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (mContext != null) {
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() {
                        executeMove();
                    }

                    @Override
                    public void cancel() {
                    }
                }, "移动单品失败", "移动单品失败（网络异常）", "重新移动", "取消").show();
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (mContext != null) {
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };

    /**
     * 逻辑说明：
     * <p/>
     * 首页 - 餐品管理 - 编辑按钮 - 停售按钮
     */
    private void stop() {
        // Picks one action for the whole selection: if any selected dish is able, all are stopped;
        // only when none is able are they all resumed. Example: dish A able and dish B not able
        // gives shouldStop = true, so both go to SetDishDisableAsyncTask.
        final ArrayList<Meal> meals = adapter.getSelectedMeal();

        if (meals.size() == 0 && mContext != null) {
            CalterexWaiterUtils.showToast("您尚未选择任何单品");
        } else {
            boolean shouldStop = false;

            for (Meal m : meals) {
                if (m.isAble()) {
                    shouldStop = true;
                    break;
                }
            }

            // The dialog title, message and confirm button all take 停售 or 复售 from the same flag,
            // so the dialog matches the request that will be sent.
            StringBuilder builder = new StringBuilder("确认" + (shouldStop ? "停售" : "复售") + "以下所选的 ");

            builder.append(String.valueOf(meals.size())).append(" 项单品吗？");
            for (int i = 0; i < meals.size(); i++) {
                builder.append("\n").append(meals.get(i).getCName());
                if (i == meals.size() - 1) {
                    builder.append("。");
                } else {
                    builder.append("、");
                }
            }

            // Copied into a final local because the anonymous listener can only capture
            // effectively final variables.
            final boolean finalShouldStop = shouldStop;
            new TwoChoiceDialog(mContext, new TwoChoiceDialog.OnTwoChoiceListener() {
                @Override
                public void ok() {
                    executeStop(finalShouldStop);
                }

                @Override
                public void cancel() {
                }
            }, (shouldStop ? "停售" : "复售") + "单品", builder.toString(), "确认" + (shouldStop ? "停售" : "复售"), "取消").show();
        }
    }

    /**
     * 逻辑说明：
     * <p/>
     * 首页 - 餐品管理 - 编辑按钮 - 停售按钮
     * <p/>
     * 停售 api。
     */
    private void executeStop(boolean shouldStop) {
        // The flag sets the dialog text and picks the task: true disables through
        // SetDishDisableAsyncTask, false enables through SetDishEnableAsyncTask, each with its own
        // listener.
        loadingDialog = new LoadingDialog(mContext, null, false, "正在" + (shouldStop ? "停售" : "复售"), "正在" + (shouldStop ? "停售" : "复售") + "所选单品……").showDialog();

        if (shouldStop) {
            new SetDishDisableAsyncTask(mOnSetDishDisableAsyncTaskListener, adapter.getSelectedMeal()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new SetDishEnableAsyncTask(mOnSetDishEnableAsyncTaskListener, adapter.getSelectedMeal()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Listener for resuming. Its retry calls executeStop(false), keeping the direction fixed
     * instead of recomputing it from the selection.
     */
    private OnSetDishEnableAsyncTaskListener mOnSetDishEnableAsyncTaskListener = new OnSetDishEnableAsyncTaskListener() {
        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            showLoadingDialog("复售单品成功，正在刷新餐牌中……", true);

            new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void fail(String message) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (mContext != null) {
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() {
                        executeStop(false);
                    }

                    @Override
                    public void cancel() {
                    }
                }, "复售单品失败", "复售单品失败（网络异常）", "重新复售", "取消").show();
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (mContext != null) {
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };

    /**
     * Listener for stopping. Its retry calls executeStop(true).
     */
    private OnSetDishDisableAsyncTaskListener mOnSetDishDisableAsyncTaskListener = new OnSetDishDisableAsyncTaskListener() {
        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            showLoadingDialog("停售单品成功，正在刷新餐牌中……", true);

            new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void fail(String message) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (mContext != null) {
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() {
                        executeStop(true);
                    }

                    @Override
                    public void cancel() {
                    }
                }, "停售单品失败", "停售单品失败（网络异常）", "重新停售", "取消").show();
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (mContext != null) {
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };

    // 复制
    private void copy() {
        // Same dialogs as move, also writing the target into moveToCategoryId; only the
        // confirmation text and the task differ.
        final ArrayList<Meal> meals = adapter.getSelectedMeal();

        if (meals.size() == 0 && mContext != null) {
            CalterexWaiterUtils.showToast("您尚未选择任何单品");
        } else {
            new SelectCategoryDialog(mContext,
                    new SelectCategoryDialog.OnCategorySelectedListener() {
                        @Override
                        public void selected(String name, int id) {
                            moveToCategoryId = id;

                            new TwoChoiceDialog(mContext, new TwoChoiceDialog.OnTwoChoiceListener() {
                                @Override
                                public void ok() {
                                    executeCopy();
                                }

                                @Override
                                public void cancel() {
                                }
                            }, "复制单品", "确认将所选 " + meals.size() + " 项单品复制到 " + name + " 品类吗？", "确认", "取消").show();
                        }
                    },
                    CalterexWaiterApplication.existentCategories,
                    "选择品类",
                    "复制到：",
                    "复制",
                    false,
                    -1)
                    .show();
        }
    }

    private void executeCopy() {
        // Sends the current selection and moveToCategoryId to SetDishCopyCategoryAsyncTask; a
        // retry repeats this and reads both afresh.
        loadingDialog = new LoadingDialog(mContext, null, false, "正在复制", "正在复制所选单品……").showDialog();

        new SetDishCopyCategoryAsyncTask(mOnSetDishCopyCategoryAsyncTaskListener, adapter.getSelectedMeal(), moveToCategoryId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Mirrors the move listener: success reloads with a dialog whose cancel finishes the screen,
     * and failure offers a retry of the copy.
     */
    private OnSetDishCopyCategoryAsyncTaskListener mOnSetDishCopyCategoryAsyncTaskListener = new OnSetDishCopyCategoryAsyncTaskListener() {
        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            showLoadingDialog("复制单品成功，正在刷新餐牌中……", true);

            new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void fail(String message) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (mContext != null) {
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() {
                        executeCopy();
                    }

                    @Override
                    public void cancel() {
                    }
                }, "复制单品失败", "复制单品失败（网络异常）", "重新复制", "取消").show();
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (mContext != null) {
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };

    /**
     * 逻辑说明：
     * <p/>
     * 首页 - 餐品管理 - 编辑餐品 - 排序
     */
    private void sort() {
        // Called from the edit bar. Opens the sort screen for the chosen category id with request
        // code 0, so a sort that returns successful=true reloads the menu through
        // onActivityResult.
        new SelectCategoryDialog(mContext,
                new SelectCategoryDialog.OnCategorySelectedListener() {
                    @Override
                    public void selected(String name, int id) {
                        Intent intent = new Intent(mContext, MeFragmentNormalSort.class);
                        intent.putExtra("id", id);
                        startActivityForResult(intent, 0);
                    }
                },
                CalterexWaiterApplication.existentCategories,
                "选择品类",
                "排序该品类中的餐品：",
                "排序",
                false,
                -1
        )
                .show();
    }

    /**
     * Runs the text search after every change to the field unless stopEditTextSearch is set. Each
     * change passes the whole current text to NormalEditor.search, refreshes the list, shows
     * EMPTY_SEARCH when the count is exactly 1, and marks the adapter as searching only for
     * non-empty text. Before an adapter exists, only NormalEditor.search runs.
     */
    private TextWatcher categoryTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!stopEditTextSearch) {
                NormalEditor.getInstance().search(search.getText().toString());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    if (adapter.getCount() == 1) {
                        emptyTip.setVisibility(View.VISIBLE);
                        emptyText.setText(EMPTY_SEARCH);
                    } else {
                        emptyTip.setVisibility(View.GONE);
                    }
                    if ("".equals(search.getText().toString())) {
                        adapter.setSearching(false);
                    } else {
                        adapter.setSearching(true);
                    }
                }
            }
        }
    };

    /**
     * Measures where each search view starts and where it ends up when the bar is open. Opening
     * moves the search icon to 7 dp from the left, slides the search text to one screen width (off
     * the right edge), and brings the field in from one screen width left of the screen and the
     * close icon in from one screen width to their laid-out spots. Example on a 1080 px wide
     * screen: the field starts at x = -1080 and the close icon at 1080.
     */
    private void initPositionValues() {
        // 获取搜索起始位置以及最终位置的 x 坐标
        searchIconStartX = searchIcon.getX();
        searchIconEndX = CalterexWaiterUtils.dp2px(7);

        searchStartX = -CalterexWaiterUtils.getScreenWidth(mContext);
        searchEndX = search.getX();

        closeIconStartX = CalterexWaiterUtils.getScreenWidth(mContext);
        closeIconEndX = closeIcon.getX();

        searchTextStartX = searchText.getX();
        searchTextEndX = CalterexWaiterUtils.getScreenWidth(mContext);

        // 初始化搜索布局
        search.setX(searchStartX);
        closeIcon.setX(closeIconStartX);
    }

    /**
     * Shows or hides the search/filter bar at once, doing nothing while it is animating or already
     * in the wanted state. Hiding also calls hideSearch, which closes the search only if its text
     * is empty.
     */
    public void setExpandableLayoutState(boolean open) {
        if (!expandableLayout.isAnimationRunning()) {
            if (open) {
                if (expandableLayout.isHide()) {
                    expandableLayout.showImmediately();
                }
            } else {
                if (expandableLayout.isShow()) {
                    expandableLayout.hideImmediately();
                    hideSearch();
                }
            }
        }
    }

    /**
     * Same rules for the edit bar, without the search step.
     */
    public void setExpandableLayoutEditState(boolean open) {
        if (!expandableLayoutEdit.isAnimationRunning()) {
            if (open) {
                if (expandableLayoutEdit.isHide()) {
                    expandableLayoutEdit.showImmediately();
                }
            } else {
                if (expandableLayoutEdit.isShow()) {
                    expandableLayoutEdit.hideImmediately();
                }
            }
        }
    }

    /**
     * Opens the search bar: shows the keyboard and runs four 300 ms animators on the x of the
     * icon, the search text, the close icon and the field. Both flags are set before the animators
     * start, and only the field's animator clears isSearchAnimating on end; since all four share
     * one duration, that marks the slide as done. Calls made during the slide are ignored.
     */
    private void showSearch() {
        if (!isSearchAnimating && !isSearchShown) {
            isSearchAnimating = true;
            isSearchShown = true;

            CalterexWaiterUtils.showKeyboard(search, this);

            ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(searchIcon, "x", searchIconStartX, searchIconEndX).setDuration(SHOW_SEARCH_DURATION);
            // Only the icon uses the overshoot interpolator; the other three use the default.
            iconAnimator.setInterpolator(new InterpolatorOutBack());
            iconAnimator.start();

            ObjectAnimator searchTextAnimator = ObjectAnimator.ofFloat(searchText, "x", searchTextStartX, searchTextEndX).setDuration(SHOW_SEARCH_DURATION);
            searchTextAnimator.start();

            ObjectAnimator iconCloseAnimator = ObjectAnimator.ofFloat(closeIcon, "x", closeIconStartX, closeIconEndX).setDuration(SHOW_SEARCH_DURATION);
            iconCloseAnimator.start();

            ObjectAnimator searchAnimator = ObjectAnimator.ofFloat(search, "x", searchStartX, searchEndX).setDuration(SHOW_SEARCH_DURATION);
            searchAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    isSearchAnimating = false;
                }
            });
            searchAnimator.start();
        }
    }

    /**
     * Reverse of showSearch, with start and end swapped and the keyboard hidden. It does nothing
     * while animating, when already hidden, or when the field holds text, so callers that need to
     * close the bar clear the text first, as the clear button does.
     */
    private void hideSearch() {
        if (!isSearchAnimating && isSearchShown && "".equals(search.getText().toString())) {
            isSearchAnimating = true;
            isSearchShown = false;

            CalterexWaiterUtils.hideKeyboard(search, this);

            ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(searchIcon, "x", searchIconEndX, searchIconStartX).setDuration(SHOW_SEARCH_DURATION);
            iconAnimator.setInterpolator(new InterpolatorOutBack());
            iconAnimator.start();

            ObjectAnimator searchTextAnimator = ObjectAnimator.ofFloat(searchText, "x", searchTextEndX, searchTextStartX).setDuration(SHOW_SEARCH_DURATION);
            searchTextAnimator.start();

            ObjectAnimator iconCloseAnimator = ObjectAnimator.ofFloat(closeIcon, "x", closeIconEndX, closeIconStartX).setDuration(SHOW_SEARCH_DURATION);
            iconCloseAnimator.start();

            ObjectAnimator searchAnimator = ObjectAnimator.ofFloat(search, "x", searchEndX, searchStartX).setDuration(SHOW_SEARCH_DURATION);
            searchAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    isSearchAnimating = false;
                }
            });
            searchAnimator.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back in edit mode leaves edit mode instead of closing the screen.
        if (adapter != null
                && adapter.isEditing()) {
            clickTitleEdit();
        } else {
            super.onBackPressed();
        }
    }
}
