/*
 * Shows the list of combo groups held by the shared ComboEditor, and lets the user search it,
 * switch to an editing mode to select and delete combos, or open one in MeFragmentComboEdit. Loads
 * run through GetMenuAsyncTask and report to mOnGetMenuAsyncTaskListener, whose success path calls
 * showCombo to reset ComboEditor and build a new adapter. Each change to the search text runs a
 * ComboEditor search and builds another new adapter; the one-shot cancelSearching flag decides
 * whether that adapter is in searching mode. A delete runs SetGroupDeleteAsyncTask and then a full
 * menu reload. The slide positions used by showSearch and hideSearch are measured once, after
 * layout, in initPositionValues.
 */
package com.calterex.braecowaiter.Controllers.Me.Combo;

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
import android.widget.ListView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnGetMenuAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetGroupDeleteAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.ComboEditor;
import com.calterex.braecowaiter.Model.Group;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.GetMenuAsyncTask;
import com.calterex.braecowaiter.Tasks.SetGroupDeleteAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.DeleteDialog;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;
import com.calterex.braecowaiter.UIs.Dialog.RetryDialog;
import com.calterex.braecowaiter.UIs.InterpolatorOutBack;
import com.calterex.braecowaiter.UIs.TitleLayout;

import java.util.ArrayList;

/**
 * The activity itself receives the title bar, retry dialog, pull-to-refresh and adapter selection
 * callbacks, so these all share the adapter, loadingDialog and search fields below.
 */
public class MeFragmentCombo extends CalterexAppCompatActivity implements View.OnClickListener, TitleLayout.OnTitleActionListener, RetryDialog.OnRetryListener, SwipeRefreshLayout.OnRefreshListener, MeFragmentComboAdapter.OnComboSelectedListener {

    /**
     * Milliseconds for every search bar slide, and also the delay before the keyboard is shown or
     * hidden, so that the keyboard change lands when the slide ends.
     */
    private static final int SHOW_SEARCH_DURATION = 300;

    private TitleLayout titleLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View searchParentLayout, searchLayout, searchIcon;
    private EditText search;
    private View closeIcon, searchText, deleteLayout, delete;
    private ListView listView;

    /**
     * isSearchAnimating makes showSearch and hideSearch return early while a slide runs, and only
     * the edit text's animator clears it. isSearchShown decides which way the search bar toggles
     * next.
     */
    private boolean isSearchAnimating = false, isSearchShown = false;
    /**
     * The slide start and end x positions stay at -1 until initPositionValues runs after the first
     * layout.
     */
    private float searchIconStartX = -1, searchIconEndX = -1, searchStartX = -1, searchEndX = -1, closeIconStartX = -1, closeIconEndX = -1;
    private float searchTextStartX = -1, searchTextEndX = -1;
    /**
     * Read once by afterTextChanged: when true, the rebuilt adapter is built with its searching
     * flag off, and the flag is then reset to false.
     */
    private boolean cancelSearching = false;

    /**
     * Replaced by a new instance on every load and every text change. It stays null until the
     * first one, so the handlers check it before use.
     */
    private MeFragmentComboAdapter adapter;

    private LoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_fragment_combo);

        titleLayout = (TitleLayout) findView(R.id.title_layout);
        titleLayout.setOnTitleActionListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh starts disabled; the scroll listener turns it on only when the list is
        // at its very top.
        swipeRefreshLayout.setEnabled(false);

        searchParentLayout = findView(R.id.search_parent_layout);
        searchLayout = findView(R.id.search);
        searchLayout.setOnClickListener(this);
        searchIcon = findView(R.id.icon_search);
        search = (EditText) findView(R.id.edit_text);
        search.addTextChangedListener(ableToViewTextWatcher);
        closeIcon = findView(R.id.clear);
        closeIcon.setOnClickListener(this);
        searchText = findView(R.id.search_text);

        deleteLayout = findView(R.id.delete_layout);
        deleteLayout.setVisibility(View.GONE);
        delete = findView(R.id.delete);
        delete.setOnClickListener(this);

        // Posted so that the getX reads in initPositionValues happen after the views are laid out.
        searchIcon.post(new Runnable() {
            @Override
            public void run() {
                initPositionValues();
            }
        });

        listView = (ListView) findView(R.id.list_view);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Disabled on every scroll and re-enabled only when row 0 is first and its top is
                // at 0. For example, if the first row is scrolled 10px up, its top is -10 and
                // refresh stays off. An empty list has no child, so top counts as 0 and refresh is
                // enabled.
                swipeRefreshLayout.setEnabled(false);
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = listView.getChildAt(0);
                    int top;
                    if (firstVisibleItemView != null) {
                        top = firstVisibleItemView.getTop();
                    } else {
                        top = 0;
                    }
                    if (top == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    }
                }
            }
        });

        // Acts on the app-wide menu load state. On failure it offers a retry. A load already in
        // progress is cancelled and restarted with this screen's listener. A finished load is
        // shown at once. Any other state does nothing.
        switch (CalterexWaiterApplication.MENU_STATE) {
            case FAIL:
                new RetryDialog(mContext, this, "加载失败", "加载子项失败（网络异常）", "重新加载", "取消").show();
                break;
            case LOADING:
                GetMenuAsyncTask.cancel();
                loadCombo(true);
                break;
            case SUCCESS:
                showCombo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                delete();
                break;
            case R.id.search: // 意味着要搜索
                CalterexWaiterUtils.showKeyboard(search, this);
                // hideSearch collapses the bar only when the text is empty and no slide is
                // running, so isSearchShown can stay true after this call.
                if(isSearchShown) {
                    hideSearch();
                } else {
                    showSearch();
                }
                // Clearing the text fires afterTextChanged, which rebuilds the adapter in
                // searching mode while the bar stays shown.
                cancelSearching = !isSearchShown;
                search.setText("");
                break;
            case R.id.clear: // 意味着要停止搜索
                // Set before the text is cleared so that the watcher builds a non-searching
                // adapter. The clear must also come before hideSearch, which refuses to collapse
                // while text remains.
                cancelSearching = true;
                search.setText("");
                if (isSearchShown) {
                    hideSearch();
                }
                break;
        }
    }

    @Override
    public void clickTitleBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back leaves one mode at a time: editing first, then searching, and only then the screen.
        if (adapter != null) {
            if (adapter.isEditing()) {
                clickTitleEdit();
            } else if (adapter.isSearching()) {
                // Reuses the clear button's click handling by passing the looked-up view.
                onClick(findView(R.id.clear));
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void doubleClickTitle() {
        if (listView != null) {
            listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void clickTitleEdit() {
        // Flips the adapter's editing flag. Editing swaps the search bar for the delete bar and
        // changes the title action label. Nothing happens before the first adapter exists.
        CalterexWaiterUtils.hideKeyboard(search, this);
        if (adapter != null) {
            adapter.setEditing(!adapter.isEditing());
            if (adapter.isEditing()) {
                titleLayout.setEdit("完成");
                searchParentLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
            } else {
                titleLayout.setEdit("管理");
                searchParentLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefresh() {
        loadCombo(true);
    }

    @Override
    public void retry() {
        loadCombo(true);
    }

    @Override
    public void cancel() {
        finish();
    }

    /**
     * Shared by the first load, pull-to-refresh, retry, the edit screen's return and the reload
     * after a delete. Each outcome dismisses the loading dialog and stops the refresh spinner.
     */
    private OnGetMenuAsyncTaskListener mOnGetMenuAsyncTaskListener = new OnGetMenuAsyncTaskListener() {
        @Override
        public void success() {
            if (loadingDialog != null) loadingDialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            CalterexWaiterUtils.showToast("加载子项组成功");
            // Edit mode is left first so that the title and bars return to their normal layout
            // before the list is rebuilt.
            if (adapter != null && adapter.isEditing()) {
                clickTitleEdit();
            }
            showCombo();
        }

        @Override
        public void fail(String message) {
            if (loadingDialog != null) loadingDialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            // The retry dialog and the login redirect are only shown while mContext is non-null.
            if (mContext != null)
                new RetryDialog(mContext, MeFragmentCombo.this, "加载失败", message, "重新加载", "取消").show();
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) loadingDialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            if (mContext != null)
                CalterexWaiterUtils.forceToLoginFor401(mContext);
        }
    };

    private TextWatcher ableToViewTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filters ComboEditor by the current text on every change, including a setText("")
            // from code, and then swaps in a fresh adapter whose searching flag is the opposite of
            // cancelSearching.
            ComboEditor.getInstance().search(search.getText().toString());
            adapter = new MeFragmentComboAdapter(MeFragmentCombo.this, !cancelSearching);
            cancelSearching = false;
            listView.setAdapter(adapter);
        }
    };

    @Override
    public void selected(Group combo, boolean create) {
        Intent intent = new Intent(mContext, MeFragmentComboEdit.class);
        // The id extra is -1 when no combo is given.
        intent.putExtra("id", combo == null ? -1 : combo.getId());
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only when the returned intent has successful set to true, whatever the
        // requestCode or resultCode.
        if (data != null) {
            if (data.getBooleanExtra("successful", false)) {
                loadCombo(true);
            }
        }
    }

    private void delete() {
        final ArrayList<Group> combos = adapter.getSelectedCombos();
        if (combos.size() == 0 && mContext != null) {
            CalterexWaiterUtils.showToast("您尚未选择任何子项");
            return;
        }
        // The message has a header with the count, then one name per line, with 、 between names
        // and 。 after the last. Two combos A and B give "...\nA、\nB。".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("确认删除以下所选的 ").append(String.valueOf(combos.size())).append(" 项子项吗？此操作不可逆。");
        for (int i = 0; i < combos.size(); i ++) {
            stringBuilder.append("\n").append(combos.get(i).getName());
            if (i == combos.size() - 1) {
                stringBuilder.append("。");
            } else {
                stringBuilder.append("、");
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
        }, "删除子项", stringBuilder.toString()).show();
    }

    private void executeDelete() {
        // The selection is read from the adapter again here, so a retry after a failure deletes
        // whatever is selected at that moment.
        loadingDialog = new LoadingDialog(mContext, null, false, "正在删除", "正在删除所选子项……").showDialog();
        new SetGroupDeleteAsyncTask(mOnSetGroupDeleteAsyncTaskListener, adapter.getSelectedCombos()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private OnSetGroupDeleteAsyncTaskListener mOnSetGroupDeleteAsyncTaskListener = new OnSetGroupDeleteAsyncTaskListener() {
        @Override
        public void success() {
            if (loadingDialog != null) loadingDialog.dismiss();
            // Rebuilds the list from the server after a delete; cancelling this loading dialog
            // also closes the screen.
            showLoadingDialog("删除子项成功，正在刷新子项组中……", true);
            new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void fail(String message) {
            if (loadingDialog != null) loadingDialog.dismiss();
            if (mContext != null) {
                // Retry calls executeDelete again with the adapter's current selection; cancel
                // does nothing.
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() {
                        executeDelete();
                    }

                    @Override
                    public void cancel() {

                    }
                }, "删除失败", "删除子项失败（网络异常）", "重新删除", "取消").show();
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) loadingDialog.dismiss();
            if (mContext != null) {
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };

    /**
     * The edit text and close icon are parked one screen width off the left and right edges. The
     * search icon's target is 7dp from the left, and the hint text slides off to the right. For
     * example, on a 1080px-wide screen the edit text starts at -1080 and the close icon at 1080.
     */
    private void initPositionValues() {
        searchIconStartX = searchIcon.getX();
        searchIconEndX = CalterexWaiterUtils.dp2px(7);
        searchStartX = -CalterexWaiterUtils.getScreenWidth(mContext);
        searchEndX = search.getX();
        closeIconStartX = CalterexWaiterUtils.getScreenWidth(mContext);
        closeIconEndX = closeIcon.getX();
        searchTextStartX = searchText.getX();
        searchTextEndX = CalterexWaiterUtils.getScreenWidth(mContext);

        search.setX(searchStartX);
        closeIcon.setX(closeIconStartX);
    }

    private void showSearch() {
        if (isSearchAnimating || isSearchShown) { // 如果正在动画中或已经显示
            return;
        }
        isSearchAnimating = true;
        isSearchShown = true;
        // The keyboard is shown after the slide-in duration has passed.
        search.postDelayed(new Runnable() {
            @Override
            public void run() {
                CalterexWaiterUtils.showKeyboard(search, MeFragmentCombo.this);
            }
        }, SHOW_SEARCH_DURATION);
        // All four slides start together with the same duration. The edit text's slide is the one
        // whose end clears isSearchAnimating.
        ObjectAnimator animator = ObjectAnimator.ofFloat(searchIcon, "x", searchIconStartX, searchIconEndX).setDuration(SHOW_SEARCH_DURATION);
        animator.setInterpolator(new InterpolatorOutBack());
        animator.start();

        ObjectAnimator animator4 = ObjectAnimator.ofFloat(searchText, "x", searchTextStartX, searchTextEndX).setDuration(SHOW_SEARCH_DURATION);
        animator4.start();

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(closeIcon, "x", closeIconStartX, closeIconEndX).setDuration(SHOW_SEARCH_DURATION);
        animator3.start();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(search, "x", searchStartX, searchEndX).setDuration(SHOW_SEARCH_DURATION);
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isSearchAnimating = false;
            }
        });
        animator2.start();
    }

    private void hideSearch() {
        if (isSearchAnimating || !isSearchShown) { // 如果正在动画中或尚未显示
            return;
        }
        // The search bar is only collapsed when the text is empty; otherwise this call leaves the
        // bar as it is.
        if ("".equals(search.getText().toString())) {
            isSearchAnimating = true;
            isSearchShown = false;
            search.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CalterexWaiterUtils.hideKeyboard(search, MeFragmentCombo.this);
                }
            }, SHOW_SEARCH_DURATION);
            ObjectAnimator animator = ObjectAnimator.ofFloat(searchIcon, "x", searchIconEndX, searchIconStartX).setDuration(SHOW_SEARCH_DURATION);
            animator.setInterpolator(new InterpolatorOutBack());
            animator.start();

            ObjectAnimator animator4 = ObjectAnimator.ofFloat(searchText, "x", searchTextEndX, searchTextStartX).setDuration(SHOW_SEARCH_DURATION);
            animator4.start();

            ObjectAnimator animator3 = ObjectAnimator.ofFloat(closeIcon, "x", closeIconEndX, closeIconStartX).setDuration(SHOW_SEARCH_DURATION);
            animator3.start();
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(search, "x", searchEndX, searchStartX).setDuration(SHOW_SEARCH_DURATION);
            animator2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isSearchAnimating = false;
                }
            });
            animator2.start();
        }
    }

    /**
     * cancelWillFinish sets whether cancelling the loading dialog also closes the screen; every
     * call in this class passes true.
     */
    private void loadCombo(boolean cancelWillFinish) {
        // Edit mode is left before a reload so that the title and bars match the adapter that the
        // reload will build.
        if (adapter != null && adapter.isEditing()) {
            clickTitleEdit();
        }
        showLoadingDialog("加载子项中……", cancelWillFinish);
        new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showLoadingDialog(String loadingText, final boolean cancelWillFinish) {
        // This overwrites loadingDialog, so the task listeners dismiss only the newest dialog.
        // Cancelling it stops GetMenuAsyncTask through its static cancel.
        loadingDialog = new LoadingDialog(mContext, new LoadingDialog.OnCancelListener() {
            @Override
            public void cancel() {
                GetMenuAsyncTask.cancel();
                if (cancelWillFinish) { // cancelWillFinish意味着只要请求一被关闭，那么就要关闭页面
                    MeFragmentCombo.this.finish();
                }
            }
        }, true, "加载中", loadingText).showDialog();
    }

    private void showCombo() {
        swipeRefreshLayout.setRefreshing(false);
        // ComboEditor.reset() runs before a new adapter is built with its searching flag off.
        ComboEditor.getInstance().reset();
        adapter = new MeFragmentComboAdapter(MeFragmentCombo.this, false);
        listView.setAdapter(adapter);
    }
}
