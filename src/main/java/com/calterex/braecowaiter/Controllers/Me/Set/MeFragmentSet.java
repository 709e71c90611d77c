/*
 * Activity for managing set meals: it lists the sets from the loaded menu, lets the user search
 * them or filter them by category, and in editing mode lets the user delete, move, stop or resume
 * sale, copy, or sort the selected sets. The menu comes either from the state already held in
 * CalterexWaiterApplication.MENU_STATE or from a GetMenuAsyncTask whose success handler builds a
 * new adapter. Each edit action checks the selection, asks for confirmation in a dialog, then
 * shows a non-cancellable loading dialog and runs its task on the adapter's selection. On success
 * the task's listener starts a menu reload, so every edit ends by rebuilding the list. The
 * loadingDialog field is shared by all of these steps, and a category id picked in the move or
 * copy dialog is stored in a field that executeMove and executeCopy read later, including on
 * retry.
 */
package com.calterex.braecowaiter.Controllers.Me.Set;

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
import com.calterex.braecowaiter.Controllers.Me.Normal.MeFragmentNormalSort;
import com.calterex.braecowaiter.Interfaces.OnGetMenuAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetDishCopyCategoryAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetDishDeleteAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetDishDisableAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetDishEnableAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetDishUpdateCategoryAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.SetEditor;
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
 * Class:  MeFragmentSet<br>
 * Description:  套餐管理Activity<br>
 */
public class MeFragmentSet extends CalterexAppCompatActivity implements RetryDialog.OnRetryListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, MeFragmentSetAdapter.OnMealClickListener, TitleLayout.OnTitleActionListener {
    /**
     * Pull-to-refresh is allowed only while the list is scrolled fully to the top; the scroll
     * listener in onCreate switches it on and off.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the search bar. It is open outside editing mode and closed while editing, always the
     * opposite of expandableLayoutEdit.
     */
    private ExpandableLayout expandableLayout;
    private TitleLayout title;
    private PinnedSectionListView listView;
    /**
     * Null until showSet runs after a successful menu load, and replaced by a new instance on
     * every reload. Its editing flag and selected meals drive every edit action here.
     */
    private MeFragmentSetAdapter adapter;
    /**
     * Shared by the menu load and all edit tasks. Each new dialog overwrites this reference, and
     * whichever listener fires next dismisses the dialog that is current at that moment.
     */
    private LoadingDialog loadingDialog;
    /**
     * Shown only when the adapter reports a count of exactly 1 after a search or a category
     * filter, with emptyText telling which of the two cases produced it.
     */
    private View emptyTip;
    private TextView emptyText;

    //Search
    private View searchLayout, searchIcon, searchText, closeIcon;
    /**
     * Every change to this text reruns the search through categoryTextWatcher, except while a
     * category filter is being applied.
     */
    private EditText search;

    /**
     * Duration in milliseconds shared by all four show and hide animators, so they start and end
     * together.
     */
    private static final int SHOW_SEARCH_DURATION = 300;
    /**
     * True from the start of a show or hide until the edit-text animator ends. showSearch and
     * hideSearch ignore calls while it is set, so repeated taps cannot start overlapping
     * animations.
     */
    private boolean isSearchAnimating = false;
    /**
     * Flipped when an animation starts, not when it ends, so it already tells the target state
     * during the 300 ms run.
     */
    private boolean isSearchShown = false;
    /**
     * A value of -1 means not measured yet; initPositionValues fills these in after layout.
     * showSearch animates each view from its start value to its end value, and hideSearch animates
     * it back from end to start.
     */
    private float searchIconStartX = -1.f, searchIconEndX = -1.f;
    private float searchStartX = -1.f, searchEndX = -1.f;
    private float closeIconStartX = -1.f, closeIconEndX = -1.f;
    private float searchTextStartX = -1.f, searchTextEndX = -1.f;

    //Menu Edit
    private View delete, move, stop, copy, sort, filter;
    /**
     * Label of the stop button. onClick(int, boolean) switches it between DISABLE_STRING and
     * ENABLE_STRING using the same rule that stop() uses to choose the action.
     */
    private TextView stopText;
    /**
     * Edit toolbar with the delete, move, stop, copy and sort buttons; hidden at start and shown
     * only in editing mode.
     */
    private ExpandableLayout expandableLayoutEdit;

    private static final String DISABLE_STRING = "停售";
    private static final String ENABLE_STRING = "复售";
    private static final String EMPTY_CATEGORY = "该品类下没有套餐";
    private static final String EMPTY_SEARCH = "找不到该套餐";

    private int mLastFirstVisibleItem = -1;

    //品类id
    private int moveToCategoryId = -1;  //当前要移动至哪个品类

    //EditText 搜索
    private boolean stopEditTextSearch = false;

    /**
     * Builds all views first, then decides from the menu state whether to show the list at once,
     * offer a retry, or start its own load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_fragment_set);
        mContext = this;

        //标题栏
        title = (TitleLayout) findViewById(R.id.title_layout);
        title.setOnTitleActionListener(this);

        //容器
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Kept off at start; the scroll listener turns it on only when the first row sits exactly
        // at the top.
        swipeRefreshLayout.setEnabled(false);

        //Expandable
        expandableLayout = (ExpandableLayout) findViewById(R.id.expandable_layout);
        expandableLayout.showImmediately();     //默认展开
        searchLayout = findViewById(R.id.search);
        searchLayout.setOnClickListener(this);  //点击效果
        searchIcon = findViewById(R.id.icon_search);    //放大镜图标
        search = (EditText) findViewById(R.id.edit_text);   //输入框
        search.addTextChangedListener(categoryTextWatcher);     //输入监听
        closeIcon = findViewById(R.id.clear);   //叉图标，用于关闭搜索或清空搜索
        closeIcon.setOnClickListener(this);
        searchText = findViewById(R.id.search_text);    //文字作用提示
        // Posted so that initPositionValues reads getX from views that have already been laid out,
        // rather than from positions that are not measured yet.
        searchText.post(new Runnable() {
            @Override
            public void run() {
                initPositionValues();
            }
        });

        //ListView
        listView = (PinnedSectionListView) findView(R.id.list_view);
        //滑动监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Runs on every scroll step. It disables the refresh layout first and enables it again
            // only when item 0 is visible with its top at 0. For example, item 0 visible with its
            // top at -12 keeps refresh off, so a pull in the middle of the list does not reload.
            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                swipeRefreshLayout.setEnabled(false);  //首先将SwipeRefreshLayout设置为失效状态
                //找到位于最顶部的那个项，是第几项
                if (firstVisibleItem == 0) {
                    //判断它距离最顶部具体为几
                    View firstVisibleItemView = listView.getChildAt(0);
                    // With no child view, such as an empty list, the top is taken as 0, so refresh
                    // stays available.
                    int top = (firstVisibleItemView == null ? 0 : firstVisibleItemView.getTop());
                    if (top == 0) {
                        swipeRefreshLayout.setEnabled(true);    //只有当距离最顶部等于0时才设置SwipeRefreshLayout为激活状态
                    }
                }
            }
        });

        //提示
        emptyTip = findView(R.id.empty_tip);
        emptyTip.setVisibility(View.GONE);  //初始隐藏
        emptyText = (TextView) findView(R.id.empty_text);

        //菜单Edit
        expandableLayoutEdit = (ExpandableLayout) findView(R.id.expandable_layout_edit);
        expandableLayoutEdit.hideImmediately();   //默认不展开
        //删除
        delete = findView(R.id.delete);
        delete.setOnClickListener(this);
        //移动
        move = findView(R.id.move);
        move.setOnClickListener(this);
        //停售
        stop = findView(R.id.stop);
        stop.setOnClickListener(this);
        stopText = (TextView) findView(R.id.stop_text);
        //复制
        copy = findView(R.id.copy);
        copy.setOnClickListener(this);
        //排序
        sort = findView(R.id.sort);
        sort.setOnClickListener(this);
        //筛选
        filter = findView(R.id.filter);
        filter.setOnClickListener(this);

        // SUCCESS shows the menu already loaded. FAIL offers a retry handled by this activity's
        // retry and cancel, where cancel finishes the activity. LOADING cancels the load in
        // progress and starts one here, so that its result reaches mOnGetMenuAsyncTaskListener.
        // Any other state leaves the list without an adapter.
        switch (CalterexWaiterApplication.MENU_STATE) {
            case SUCCESS:
                //餐牌已加载
                showSet();
                break;
            case FAIL:
                new RetryDialog(mContext, this, "加载失败", "加载餐牌失败（网络异常）", "重新加载", "取消").show();
                break;
            case LOADING:
                GetMenuAsyncTask.cancel();
                loadMenu(true);
                break;
            default:
                break;
        }

        // Setting empty text fires categoryTextWatcher. When the adapter already exists (the
        // SUCCESS case), this runs an empty search, sets the empty tip and marks the adapter as
        // not searching.
        search.setText("");
    }

    //开始显示步骤
    private void showSet() {
        // A new adapter is created on each load instead of reusing the old one, so any previous
        // selection and editing flag are dropped together with it.
        adapter = new MeFragmentSetAdapter(this);
        listView.setAdapter(adapter);
    }


    //加载菜单任务
    private OnGetMenuAsyncTaskListener mOnGetMenuAsyncTaskListener = new OnGetMenuAsyncTaskListener() {
        // A successful load leaves editing mode on the old adapter before showSet replaces it.
        // clickTitleEdit resets the title text and swaps the toolbars back, which otherwise would
        // stay in the editing layout while the new list shows.
        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            swipeRefreshLayout.setRefreshing(false);
            CalterexWaiterUtils.showToast("加载餐牌成功");

            if (adapter != null && adapter.isEditing()) {
                clickTitleEdit();
            }
            showSet();
        }

        // The retry dialog uses this activity as its listener, so retry runs loadMenu(true) and
        // cancel finishes the activity.
        @Override
        public void fail(String e) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            swipeRefreshLayout.setRefreshing(false);
            if (mContext != null) {
                new RetryDialog(mContext, MeFragmentSet.this, "加载失败", e, "重新加载", "取消").show();
            }
        }

        // Called when the session is refused; the loading dialog and refresh spinner are cleared
        // before the app is sent to log in again.
        @Override
        public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            swipeRefreshLayout.setRefreshing(false);
            if (mContext != null) {
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };

    //加载菜单方法
    private void loadMenu(final boolean cancelWillFinish) {
        //退出编辑态
        if (adapter != null && adapter.isEditing()) {
            clickTitleEdit();
        }
        //显示加载Dialog
        showLoadingDialog("加载餐牌中……", cancelWillFinish);
        // cancelWillFinish decides what cancelling the loading dialog does: with true the activity
        // closes, and with false (pull-to-refresh) only the load is cancelled and the current list
        // stays on screen. Editing mode is left first so that no selection survives the reload.
        new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //显示加载框
    private void showLoadingDialog(String loadingText, final boolean cancelWillFinish) {
        // Always replaces loadingDialog. Its cancel action cancels GetMenuAsyncTask, so it is also
        // used by the edit listeners for the refresh that follows a successful edit; they pass
        // true, so cancelling that refresh closes the activity.
        loadingDialog = new LoadingDialog(mContext, new LoadingDialog.OnCancelListener() {
            @Override
            public void cancel() {
                GetMenuAsyncTask.cancel();
                if (cancelWillFinish) {
                    finish();
                }
            }
        }, true, "加载中", loadingText).showDialog();
    }

    //重新加载菜单时的响应动作
    @Override
    public void retry() {
        // Retry for a failed menu load; it passes true, so cancelling the new loading dialog
        // finishes the activity.
        loadMenu(true);
    }

    @Override
    public void cancel() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The search and clear icons work in any state, the five edit buttons act only in editing
        // mode, and filter works in both modes.
        switch (v.getId()) {
            case R.id.search:
                //点放大镜
                if (isSearchShown) {
                    // hideSearch also refuses while the field holds text, so tapping the icon with
                    // a query typed leaves the bar open.
                    hideSearch();
                } else {
                    showSearch();
                }
                break;
            case R.id.clear:
                //点叉叉
                search.setText("");
                // The text is emptied before hideSearch because hideSearch only closes an empty
                // bar, so one tap on the icon both clears the query and closes the bar.
                if (isSearchShown) {
                    hideSearch();
                }
                break;
            case R.id.delete:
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
                filter();
                break;
        }
    }

    /**
     * In editing mode a meal click only refreshes the stop button label. Outside editing mode it
     * opens the editor, with -1 for the create row.
     */
    @Override
    public void onClick(int id, boolean isCreating) {
        if (adapter.isEditing()) {
            //所选套餐全部停售时显示为复售
            boolean ablend = false;
            // Finds whether any selected set is still on sale. Nothing selected or at least one on
            // sale shows DISABLE_STRING; only a selection whose sets are all off sale shows
            // ENABLE_STRING. For example, two selected sets with one on sale give DISABLE_STRING.
            for (Meal m : adapter.getSelectedMeal()) {
                if (m.isAble()) {
                    ablend = true;
                    break;
                }
            }
            if (adapter.getSelectedMeal().size() == 0 || ablend) {
                stopText.setText(DISABLE_STRING);
            } else {
                stopText.setText(ENABLE_STRING);
            }
        } else {
            //非编辑态开始编辑套餐
            startSetEdit(isCreating ? -1 : id);
        }
    }

    /**
     * A long press works only outside editing mode: on the create row it opens a new set, and on a
     * set it enters editing mode.
     */
    @Override
    public void longClick(int id, boolean isCreating) {
        if (!adapter.isEditing()) {
            if (isCreating) {
                startSetEdit(-1);
            } else {
                clickTitleEdit();
            }
        }
    }

    /**
     * 开始编辑套餐
     *
     * @param id -1则创建
     */
    private void startSetEdit(int id) {
        // Request code 0 is also used by sort(), so onActivityResult handles both and reacts only
        // to the "successful" extra.
        Intent intent = new Intent(mContext, MeFragmentSetEdit.class);
        intent.putExtra("id", id);
        startActivityForResult(intent, 0);
    }

    //onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child activity that returns the "successful" extra set to true causes a full menu
        // reload; a missing intent or a false value keeps the current list.
        if (data != null && data.getBooleanExtra("successful", false)) {
            loadMenu(true);
        }
    }

    /**
     * 初始化位置
     */
    private void initPositionValues() {
        // Start values are the hidden layout and end values the shown one. The search icon moves
        // from its laid-out x to 7 dp. The edit text comes in from one screen width to the left,
        // the clear icon from one screen width to the right, and the hint text goes out past the
        // right edge.
        searchIconStartX = searchIcon.getX();
        searchIconEndX = CalterexWaiterUtils.dp2px(7.0f);
        searchStartX = -CalterexWaiterUtils.getScreenWidth(mContext);
        searchEndX = search.getX();
        closeIconStartX = CalterexWaiterUtils.getScreenWidth(mContext);
        closeIconEndX = closeIcon.getX();
        searchTextStartX = searchText.getX();
        searchTextEndX = CalterexWaiterUtils.getScreenWidth(mContext);
        // Moves the edit text and clear icon off screen right away, so the bar first appears
        // closed and matches isSearchShown being false.
        search.setX(searchStartX);
        closeIcon.setX(closeIconStartX);
    }

    /**
     * 设置菜单是否展开
     */
    public void setExpandableLayoutState(boolean isOpen) {
        // Ignored while the layout is animating. Closing also calls hideSearch, which only acts if
        // the bar is open and its text is empty.
        if (!expandableLayout.isAnimationRunning()) {
            if (isOpen) {
                if (expandableLayout.isHide()) {
                    expandableLayout.showImmediately();
                }
            }
            if (!isOpen) {
                if (expandableLayout.isShow()) {
                    expandableLayout.hideImmediately();
                    hideSearch();
                }
            }
        }
    }

    /**
     * 设置编辑Hint是否展开
     */
    public void setExpandableLayoutEditState(boolean isOpen) {
        // Same guard as setExpandableLayoutState, applied to the edit toolbar, without any search
        // handling.
        if (!expandableLayoutEdit.isAnimationRunning()) {
            if (isOpen) {
                if (expandableLayoutEdit.isHide()) {
                    expandableLayoutEdit.showImmediately();
                }
            }
            if (!isOpen) {
                if (expandableLayoutEdit.isShow()) {
                    expandableLayoutEdit.hideImmediately();
                }
            }
        }
    }

    /**
     * Pull-to-refresh leaves editing mode and reloads with false, so cancelling the loading dialog
     * keeps the activity open.
     */
    @Override
    public void onRefresh() {
        if (adapter != null && adapter.isEditing()) {
            clickTitleEdit();
        }
        loadMenu(false);
    }

    //search text 监听
    private TextWatcher categoryTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Sends the current query to the SetEditor singleton and refreshes the list. An adapter
        // count of exactly 1 shows EMPTY_SEARCH. Any text that is not empty, even a single space,
        // puts the adapter in searching mode. Nothing happens while filter() has raised
        // stopEditTextSearch or before the adapter exists.
        @Override
        public void afterTextChanged(Editable s) {
            if (!stopEditTextSearch) {
                //搜索
                SetEditor.getInstance().search(search.getText().toString());
                //刷新数据
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    if (adapter.getCount() == 1) {
                        emptyTip.setVisibility(View.VISIBLE);
                        emptyText.setText(EMPTY_SEARCH);
                    } else {
                        emptyTip.setVisibility(View.GONE);
                    }
                    //设置Adapter状态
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
     * 显示搜索框
     */
    private void showSearch() {
        // Both flags are set before the animators start, so a second tap within the 300 ms is
        // ignored. Only the edit-text animator clears isSearchAnimating, which is enough because
        // all four animators share the same duration.
        if (!isSearchAnimating && !isSearchShown) {
            isSearchAnimating = true;
            isSearchShown = true;
            //显示软键盘
            CalterexWaiterUtils.showKeyboard(search, this);
            //动画
            final ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(searchIcon, "x", searchIconStartX, searchIconEndX).setDuration(SHOW_SEARCH_DURATION);
            // Only the icon uses InterpolatorOutBack; the other three views move with the default
            // interpolator.
            iconAnimator.setInterpolator(new InterpolatorOutBack());
            iconAnimator.start();
            final ObjectAnimator searchTextAnimator = ObjectAnimator.ofFloat(searchText, "x", searchTextStartX, searchTextEndX).setDuration(SHOW_SEARCH_DURATION);
            searchTextAnimator.start();
            final ObjectAnimator iconCloseAnimator = ObjectAnimator.ofFloat(closeIcon, "x", closeIconStartX, closeIconEndX).setDuration(SHOW_SEARCH_DURATION);
            iconCloseAnimator.start();
            final ObjectAnimator searchAnimator = ObjectAnimator.ofFloat(search, "x", searchStartX, searchEndX).setDuration(SHOW_SEARCH_DURATION);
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
     * 隐藏搜索框
     */
    private void hideSearch() {
        // Works like showSearch in reverse, but also requires empty text, so an open bar with a
        // query stays open when the toolbar swap or the search icon asks to close it.
        if (!isSearchAnimating && isSearchShown && "".equals(search.getText().toString())) {
            isSearchAnimating = true;
            isSearchShown = false;
            //隐藏软键盘
            CalterexWaiterUtils.hideKeyboard(search, this);
            //动画
            final ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(searchIcon, "x", searchIconEndX, searchIconStartX).setDuration(SHOW_SEARCH_DURATION);
            iconAnimator.setInterpolator(new InterpolatorOutBack());
            iconAnimator.start();
            final ObjectAnimator searchTextAnimator = ObjectAnimator.ofFloat(searchText, "x", searchTextEndX, searchTextStartX).setDuration(SHOW_SEARCH_DURATION);
            searchTextAnimator.start();
            final ObjectAnimator iconCloseAnimator = ObjectAnimator.ofFloat(closeIcon, "x", closeIconEndX, closeIconStartX).setDuration(SHOW_SEARCH_DURATION);
            iconCloseAnimator.start();
            final ObjectAnimator searchAnimator = ObjectAnimator.ofFloat(search, "x", searchEndX, searchStartX).setDuration(SHOW_SEARCH_DURATION);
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
    public void clickTitleBack() {
        finish();
    }

    /**
     * A double tap on the title scrolls back to the first row.
     */
    @Override
    public void doubleClickTitle() {
        //回到顶部
        listView.smoothScrollToPosition(0);
    }

    /**
     * Toggles editing mode and keeps the UI in step with it: the title label, the search bar
     * closed while editing (closing search if its text is empty), and the edit toolbar open while
     * editing. It is called by long press, back press, refresh, menu load and load success, and
     * does nothing before an adapter exists.
     */
    @Override
    public void clickTitleEdit() {
        if (adapter != null) {
            adapter.setEditing(!(adapter.isEditing()));
            title.setEdit(adapter.isEditing() ? "完成" : "管理");
            setExpandableLayoutState(!adapter.isEditing());
            setExpandableLayoutEditState(adapter.isEditing());
            adapter.notifyDataSetChanged();
        }
    }

    //只看哪个品类
    private void filter() {
        //选择品类
        new SelectCategoryDialog(mContext, new SelectCategoryDialog.OnCategorySelectedListener() {
            // Clearing the search text below fires categoryTextWatcher at once. stopEditTextSearch
            // is raised around it so that empty query neither runs a search nor sets the
            // EMPTY_SEARCH tip. The category result and the EMPTY_CATEGORY tip decide instead, and
            // the adapter is told the search has ended.
            @Override
            public void selected(String category, int id) {
                //暂停输入框搜索
                stopEditTextSearch = true;
                //不搜索时，搜索文字为空
                search.setText("");
                //选择品类
                SetEditor.getInstance().selectCategory(id);
                // reset runs after selectCategory, so the data the adapter reads next is rebuilt
                // for the chosen category. The count check below then shows EMPTY_CATEGORY when
                // exactly 1 row remains.
                SetEditor.getInstance().reset();//更新数据
                //刷新数据
                if (adapter != null) {
                    adapter.setSearching(false);
                    adapter.notifyDataSetChanged();
                    if (adapter.getCount() == 1) {
                        emptyTip.setVisibility(View.VISIBLE);
                        emptyText.setText(EMPTY_CATEGORY);
                    } else {
                        emptyTip.setVisibility(View.GONE);
                    }
                }
                // Lowered again so that later typing searches as usual.
                stopEditTextSearch = false;
            }
        }, CalterexWaiterApplication.existentCategories, "选择品类", "筛选出：", "筛选", true, -1).show();
    }

    //删除套餐
    private void delete() {
        // With nothing selected only a toast is shown. Otherwise the confirmation lists each name
        // on its own line, with a comma mark between names and a full stop after the last; for two
        // sets A and B the text ends "\nA、\nB。".
        final ArrayList<Meal> meals = adapter.getSelectedMeal();
        if (meals.size() == 0 && mContext != null) {
            CalterexWaiterUtils.showToast("您尚未选择任何套餐");
        } else {
            StringBuilder message = new StringBuilder();
            message.append("确认删除以下所选的 ").append(String.valueOf(meals.size())).append(" 项套餐吗？此操作不可逆。");
            for (int i = 0; i < meals.size(); i++) {
                message.append("\n").append(meals.get(i).getCName());
                //写入分隔符
                if (i == meals.size() - 1) {
                    message.append("。");
                } else {
                    message.append("、");
                }
            }
            new DeleteDialog(mContext, new DeleteDialog.OnDeleteListener() {
                @Override
                public void delete() {
                    executeDelete();
                }

                @Override
                public void cancel() {

                }
            }, "删除套餐", message.toString()).show();
        }
    }

    //实际执行删除菜单操作
    private void executeDelete() {
        // The loading dialog cannot be cancelled. The selection is read at call time, so a retry
        // from the fail listener deletes whatever the adapter still has selected.
        loadingDialog = new LoadingDialog(mContext, null, false, "正在删除", "正在删除所选套餐……").showDialog();
        new SetDishDeleteAsyncTask(mOnSetDishDeleteAsyncTaskListener, adapter.getSelectedMeal()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //删除套餐监听
    private OnSetDishDeleteAsyncTaskListener mOnSetDishDeleteAsyncTaskListener = new OnSetDishDeleteAsyncTaskListener() {
        // The finished loading dialog is replaced by a cancellable refresh dialog, and the reload
        // then goes through mOnGetMenuAsyncTaskListener, which leaves editing mode and rebuilds
        // the adapter.
        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            showLoadingDialog("删除套餐成功，正在刷新餐牌中……", true);
            //获取新的餐牌
            new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void fail(String e) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (mContext != null) {
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() {
                        // Retrying reruns executeDelete with the adapter's current selection; the
                        // dialog shows a fixed message rather than the text passed in e.
                        executeDelete();
                    }

                    @Override
                    public void cancel() {

                    }
                }, "删除失败", "删除套餐失败（网络异常）", "重新删除", "取消").show();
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

    //移动套餐
    private void move() {
        // The category is chosen first and stored in moveToCategoryId before the confirm dialog
        // opens, so executeMove and any retry of it use the last category picked.
        final ArrayList<Meal> meals = adapter.getSelectedMeal();
        if (meals.size() == 0 && mContext != null) {
            CalterexWaiterUtils.showToast("您尚未选择任何套餐");
        } else {
            //选择品类
            new SelectCategoryDialog(mContext, new SelectCategoryDialog.OnCategorySelectedListener() {
                @Override
                public void selected(String category, int id) {
                    //记录品类id
                    moveToCategoryId = id;
                    //确认
                    new TwoChoiceDialog(mContext, new TwoChoiceDialog.OnTwoChoiceListener() {
                        @Override
                        public void ok() {
                            executeMove();
                        }

                        @Override
                        public void cancel() {

                        }
                    }, "移动套餐", "确认将所选 " + meals.size() + " 项套餐移动到 " + category + " 品类吗？", "确认", "取消").show();
                }
            }, CalterexWaiterApplication.existentCategories, "选择品类", "移动到：", "移动", false, -1).show();
        }
    }

    //实际执行移动菜单操作
    private void executeMove() {
        // Non-cancellable, like executeDelete. It reads both the selection and moveToCategoryId at
        // call time.
        loadingDialog = new LoadingDialog(mContext, null, false, "正在移动", "正在移动所选套餐……").showDialog();
        new SetDishUpdateCategoryAsyncTask(mOnSetDishUpdateCategoryAsyncTaskListener, adapter.getSelectedMeal(), moveToCategoryId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //移动套餐监听
    private OnSetDishUpdateCategoryAsyncTaskListener mOnSetDishUpdateCategoryAsyncTaskListener = new OnSetDishUpdateCategoryAsyncTaskListener() {
        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            showLoadingDialog("移动套餐成功，正在刷新餐牌中……", true);
            //获取新的餐牌
            new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void fail(String e) {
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
                }, "移动套餐失败", "移动套餐失败（网络异常）", "重新移动", "取消").show();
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

    //停售套餐
    private void stop() {
        // The action follows the same rule as the button label: if any selected set is on sale,
        // all selected sets are stopped, otherwise all are resumed. For example, three selected
        // sets all off sale give shouldStop false, so they are resumed. shouldStop is copied into
        // a final variable so the dialog callback can use it.
        final ArrayList<Meal> meals = adapter.getSelectedMeal();
        if (meals.size() == 0 && mContext != null) {
            CalterexWaiterUtils.showToast("您尚未选择任何套餐");
        } else {
            //判断当前是停售还是复售
            boolean ablend = false;
            for (Meal m : meals) {
                if (m.isAble()) {
                    ablend = true;
                    break;
                }
            }
            final boolean shouldStop = ablend;
            StringBuilder message = new StringBuilder();
            message.append("确认").append(shouldStop ? "停售" : "复售").append("以下所选的 ").append(String.valueOf(meals.size())).append(" 项套餐吗？");
            for (int i = 0; i < meals.size(); i++) {
                message.append("\n").append(meals.get(i).getCName());
                //写入分隔符
                if (i == meals.size() - 1) {
                    message.append("。");
                } else {
                    message.append("、");
                }
            }
            //确认
            new TwoChoiceDialog(mContext, new TwoChoiceDialog.OnTwoChoiceListener() {
                @Override
                public void ok() {
                    executeStop(shouldStop);
                }

                @Override
                public void cancel() {

                }
            }, (shouldStop ? "停售" : "复售") + "套餐", message.toString(), "确认" + (shouldStop ? "停售" : "复售"), "取消").show();
        }

    }

    //实际执行停售套餐操作
    private void executeStop(boolean shouldStop) {
        // Picks the disable task or the enable task from shouldStop. Each task has its own
        // listener, so success and failure messages match the action.
        loadingDialog = new LoadingDialog(mContext, null, false, "正在" + (shouldStop ? "停售" : "复售"), "正在" + (shouldStop ? "停售" : "复售") + "所选套餐……").showDialog();
        if (shouldStop) {
            new SetDishDisableAsyncTask(mOnSetDishDisableAsyncTaskListener, adapter.getSelectedMeal()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new SetDishEnableAsyncTask(mOnSetDishEnableAsyncTaskListener, adapter.getSelectedMeal()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    //停售套餐监听
    private OnSetDishDisableAsyncTaskListener mOnSetDishDisableAsyncTaskListener = new OnSetDishDisableAsyncTaskListener() {
        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            showLoadingDialog("停售套餐成功，正在刷新餐牌中……", true);
            //获取新的餐牌
            new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void fail(String e) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (mContext != null) {
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() {
                        // This listener serves only the disable task, so a retry always stops
                        // again with true.
                        executeStop(true);
                    }

                    @Override
                    public void cancel() {

                    }
                }, "停售套餐失败", "停售套餐失败（网络异常）", "重新" + "停售", "取消").show();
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

    //复售套餐监听
    private OnSetDishEnableAsyncTaskListener mOnSetDishEnableAsyncTaskListener = new OnSetDishEnableAsyncTaskListener() {
        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            showLoadingDialog("复售套餐成功，正在刷新餐牌中……", true);
            //获取新的餐牌
            new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void fail(String e) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (mContext != null) {
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() {
                        // This listener serves only the enable task, so a retry always resumes
                        // with false.
                        executeStop(false);
                    }

                    @Override
                    public void cancel() {

                    }
                }, "复售套餐失败", "复售套餐失败（网络异常）", "重新" + "复售", "取消").show();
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

    //复制套餐
    private void copy() {
        // Follows the same flow as move(), including the shared moveToCategoryId, but the selected
        // sets are copied into the chosen category instead of moved.
        final ArrayList<Meal> meals = adapter.getSelectedMeal();
        if (meals.size() == 0 && mContext != null) {
            CalterexWaiterUtils.showToast("您尚未选择任何单品");
        } else {
            //选择品类
            new SelectCategoryDialog(mContext, new SelectCategoryDialog.OnCategorySelectedListener() {
                @Override
                public void selected(String category, int id) {
                    //记录品类id
                    moveToCategoryId = id;
                    //确认
                    new TwoChoiceDialog(mContext, new TwoChoiceDialog.OnTwoChoiceListener() {
                        @Override
                        public void ok() {
                            executeCopy();
                        }

                        @Override
                        public void cancel() {

                        }
                    }, "复制套餐", "确认将所选 " + meals.size() + " 项套餐复制到 " + category + " 品类吗？", "确认", "取消").show();
                }
            }, CalterexWaiterApplication.existentCategories, "选择品类", "复制到：", "复制", false, -1).show();
        }
    }

    //实际执行复制菜单操作
    private void executeCopy() {
        // Non-cancellable, like the other edit tasks. It reads moveToCategoryId at call time, so a
        // retry copies into the same category as the first attempt.
        loadingDialog = new LoadingDialog(mContext, null, false, "正在复制", "正在复制所选套餐……").showDialog();
        new SetDishCopyCategoryAsyncTask(mOnSetDishCopyCategoryAsyncTaskListener, adapter.getSelectedMeal(), moveToCategoryId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //复制套餐监听
    private OnSetDishCopyCategoryAsyncTaskListener mOnSetDishCopyCategoryAsyncTaskListener = new OnSetDishCopyCategoryAsyncTaskListener() {
        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            showLoadingDialog("复制套餐成功，正在刷新餐牌中……", true);
            //获取新的餐牌
            new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void fail(String e) {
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
                }, "复制套餐失败", "复制套餐失败（网络异常）", "重新复制", "取消").show();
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

    //排序
    private void sort() {
        //选择品类
        new SelectCategoryDialog(mContext, new SelectCategoryDialog.OnCategorySelectedListener() {
            // Sorting opens MeFragmentNormalSort for the chosen category id with request code 0,
            // so a successful sort also triggers a menu reload through onActivityResult.
            @Override
            public void selected(String category, int id) {
                //跳转
                Intent intent = new Intent(mContext, MeFragmentNormalSort.class);
                intent.putExtra("id", id);
                startActivityForResult(intent, 0);
            }
        }, CalterexWaiterApplication.existentCategories, "选择品类", "排序该品类中的餐品：", "排序", false, -1).show();
    }

    /**
     * In editing mode the first back press only leaves editing; the next one closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (adapter != null && adapter.isEditing()) {
            //隐藏管理
            clickTitleEdit();
        } else {
            super.onBackPressed();
        }
    }
}
