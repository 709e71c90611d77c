/*
 * Shows the categories of the shared menu in a searchable list, with pull-to-refresh reload, an
 * edit mode for bulk delete and sort, and tap-through to a per-category edit screen. onCreate
 * reads the application's MENU_STATE and either builds the adapter at once or starts a menu load;
 * the load and delete tasks report back through listener fields that dismiss the loading dialog
 * and rebuild the list. Edit mode is toggled only through clickTitleEdit, which swaps the top
 * search bar for the bottom edit bar. The search field slides in and out with animations whose
 * start and end x positions are captured once, after first layout.
 */
package com.calterex.braecowaiter.Controllers.Me.Category;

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
import com.calterex.braecowaiter.Interfaces.OnSetCategoryDeleteMultiAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.Category;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.GetMenuAsyncTask;
import com.calterex.braecowaiter.Tasks.SetCategoryDeleteMultiAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.DeleteDialog;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;
import com.calterex.braecowaiter.UIs.Dialog.RetryDialog;
import com.calterex.braecowaiter.UIs.ExpandableLayout;
import com.calterex.braecowaiter.UIs.InterpolatorOutBack;
import com.calterex.braecowaiter.UIs.TitleLayout;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Screen for listing, searching and managing menu categories, acting as its own listener for the
 * title bar, clicks, refresh, retry dialogs and adapter row clicks.
 */
public class MeFragmentCategory extends CalterexAppCompatActivity implements RetryDialog.OnRetryListener,
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        MeFragmentCategoryAdapter.OnCategoryClickListener,
        TitleLayout.OnTitleActionListener {

    /**
     * Length in milliseconds of each of the four search slide animations, so they all finish
     * together.
     */
    private static final int SHOW_SEARCH_DURATION = 300;

    /**
     * isSearchAnimating blocks new show or hide calls until the search field's animator ends;
     * isSearchShown flips at the start of an animation, so taps made mid-slide are ignored.
     */
    private boolean isSearchAnimating = false;
    private boolean isSearchShown = false;

    /**
     * Start and end x positions for the search slides, in pixels; they stay -1 until
     * initPositionValues runs after layout.
     */
    private float searchIconStartX = -1;
    private float searchIconEndX = -1;
    private float searchStartX = -1;
    private float searchEndX = -1;
    private float closeIconStartX = -1;
    private float closeIconEndX = -1;
    private float searchTextStartX = -1;
    private float searchTextEndX = -1;

    private TitleLayout title;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText search;
    private View searchLayout;
    private View searchIcon;
    private View closeIcon;
    private View sort;
    private View delete;
    private View searchText;
    private View emptyTip;
    private ListView listView;
    private ExpandableLayout expandableLayout;
    private ExpandableLayout expandableLayoutEdit;

    /**
     * Holds the latest loading dialog, shared by menu loads and deletes, so each task listener can
     * dismiss whichever one is showing.
     */
    private LoadingDialog loadingDialog;
    private MeFragmentCategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_fragment_category);
        mContext = this;
        title = (TitleLayout) findViewById(R.id.title_layout);
        title.setOnTitleActionListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays off until the scroll listener finds the list at its very top.
        swipeRefreshLayout.setEnabled(false);
        expandableLayout = (ExpandableLayout) findViewById(R.id.expandable_layout);
        expandableLayout.showImmediately();
        searchLayout = findViewById(R.id.search);
        searchLayout.setOnClickListener(this);
        searchIcon = findViewById(R.id.icon_search);
        search = (EditText) findViewById(R.id.edit_text);
        search.addTextChangedListener(categoryTextWatcher);
        closeIcon = findViewById(R.id.clear);
        closeIcon.setOnClickListener(this);
        searchText = findViewById(R.id.search_text);
        // Posted so the positions are read after the views are laid out; read earlier, getX would
        // not yet give the final spot.
        searchText.post(new Runnable() {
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
                // Refresh is disabled on every scroll and enabled again only when row 0 is visible
                // with its top at exactly 0, e.g. row 0 with top -12 keeps the swipe for the
                // list's own scrolling.
                swipeRefreshLayout.setEnabled(false);
                if (firstVisibleItem == 0) {
                    View firstChild = listView.getChildAt(0);
                    int topY = 0;
                    if (firstChild != null) {
                        topY = firstChild.getTop();
                    }
                    if (topY == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    }
                }
            }
        });

        emptyTip = findView(R.id.empty_tip);
        emptyTip.setVisibility(View.GONE);

        expandableLayoutEdit = (ExpandableLayout) findView(R.id.expandable_layout_edit);
        expandableLayoutEdit.hideImmediately();
        delete = findView(R.id.delete);
        delete.setOnClickListener(this);
        sort = findView(R.id.sort);
        sort.setOnClickListener(this);

        // The menu is shared application state. SUCCESS builds the list here, LOADING starts a
        // load of its own, and FAIL offers a reload that closes the screen on cancel.
        switch (CalterexWaiterApplication.MENU_STATE) {
            case LOADING:
                loadMenu(true);
                break;
            case SUCCESS:
                showCategory();
                break;
            case FAIL:
                new RetryDialog(mContext, this,
                        "加载失败",
                        "加载餐牌失败（网络异常）",
                        "重新加载",
                        "取消").show();
                break;
            default:
                break;
        }
        // Clearing the field runs the text watcher, which on the SUCCESS path filters with an
        // empty query and sets the empty tip at once.
        search.setText("");
    }

    private void showCategory() {
        adapter = new MeFragmentCategoryAdapter(MeFragmentCategory.this);
        listView.setAdapter(adapter);
    }

    private void loadMenu(final boolean cancelWillFinish) {
        // Leaves edit mode first so the title and bottom bar are back in browse state before the
        // adapter is replaced on success.
        if (adapter != null && adapter.isEditing()) {
            clickTitleEdit();
        }
        // cancelWillFinish is true for the first load and retries, where no list may be shown yet,
        // and false for pull-to-refresh, where the current list stays.
        showLoadingDialog("加载餐牌中……", cancelWillFinish);
        GetMenuAsyncTask getMenuAsyncTask = new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener);
        getMenuAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showLoadingDialog(String loadingMsg, final boolean cancelWillFinish) {
        loadingDialog = new LoadingDialog(mContext, new LoadingDialog.OnCancelListener() {
            @Override
            public void cancel() {
                // Cancels through GetMenuAsyncTask's static cancel rather than the instance
                // started in loadMenu.
                GetMenuAsyncTask.cancel();
                if (cancelWillFinish) {
                    finish();
                }
            }
        }, true, "加载中", loadingMsg).showDialog();
    }

    private OnGetMenuAsyncTaskListener mOnGetMenuAsyncTaskListener = new OnGetMenuAsyncTaskListener() {
        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            swipeRefreshLayout.setRefreshing(false);
            CalterexWaiterUtils.showToast("加载餐牌成功");
            // A new adapter is built rather than notifying the old one, so the list is rebuilt
            // after the reload.
            showCategory();
        }

        @Override
        public void fail(String msg) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            swipeRefreshLayout.setRefreshing(false);
            if (mContext != null) {
                // This activity is the retry listener, so cancel here finishes the screen even
                // when the failed load came from pull-to-refresh.
                new RetryDialog(mContext, MeFragmentCategory.this,
                        "加载失败",
                        msg,
                        "重新加载",
                        "取消").show();
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            swipeRefreshLayout.setRefreshing(false);
            if (mContext != null) {
                // Session loss goes straight to CalterexWaiterUtils.forceToLoginFor401 with no
                // retry offered.
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };

    @Override
    public void retry() {
        loadMenu(true);
    }

    @Override
    public void cancel() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                if (isSearchShown) {
                    // hideSearch does nothing while the field holds text, so this tap is ignored
                    // until the query is cleared.
                    hideSearch();

                } else {
                    showSearch();
                }
                break;
            case R.id.clear:
                // Clearing comes first: it resets the filter through the watcher and lets
                // hideSearch's empty-text check pass.
                search.setText("");
                if (isSearchShown) {
                    hideSearch();
                }
                break;
            case R.id.sort:
                // Sort and delete respond only in edit mode; in browse mode the edit bar holding
                // them is hidden anyway.
                if (adapter.isEditing()) {
                    Intent sortIntent = new Intent(mContext, MeFragmentCategorySort.class);
                    startActivityForResult(sortIntent, 0);
                }
                break;
            case R.id.delete:
                if (adapter.isEditing()) {
                    delete();
                }
                break;
            default:
                break;
        }
    }

    private TextWatcher categoryTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (adapter != null) {
                adapter.search(search.getText().toString());
                adapter.notifyDataSetChanged();
                // The tip is shown only when the adapter reports exactly one row; zero rows or two
                // or more hide it.
                if (adapter.getCount() == 1) {
                    emptyTip.setVisibility(View.VISIBLE);
                } else {
                    emptyTip.setVisibility(View.GONE);
                }
                // An empty query turns searching off in the adapter; any other text, even a single
                // space, keeps it on.
                if ("".equals(search.getText().toString())) {
                    adapter.setSearching(false);
                } else {
                    adapter.setSearching(true);
                }
            }
        }
    };

    @Override
    public void onClick(int categoryId, boolean isCreate) {
        if (!adapter.isEditing()) {
            // The create row opens the edit screen with id -1; real categories pass their own id,
            // and nothing happens in edit mode.
            startCategoryEdit(isCreate ? -1 : categoryId);
        }
    }

    @Override
    public void longClick(int categoryId, boolean isCreate) {
        if (!adapter.isEditing()) {
            if (isCreate) {
                startCategoryEdit(-1);
            } else {
                // A long press on a real category enters edit mode instead of opening it.
                clickTitleEdit();
            }
        }
    }

    private void startCategoryEdit(int categoryId) {
        Intent editIntent = new Intent(mContext, MeFragmentCategoryEdit.class);
        editIntent.putExtra("id", categoryId);
        // Uses request code 0, the same as sort; onActivityResult tells the two apart only by
        // extras.
        startActivityForResult(editIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // sort and add_category need a full rebuild with edit mode left; update_category only
            // redraws the current adapter; a null intent or none of these extras changes nothing.
            if (data.getBooleanExtra("sort", false)
                    || data.getBooleanExtra("add_category", false)) {
                if (adapter.isEditing()) {
                    clickTitleEdit();
                }
                showCategory();
            } else if (data.getBooleanExtra("update_category", false)) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Leaving edit mode here means loadMenu's own check then finds it off, so the mode is not
        // toggled twice.
        if (adapter != null && adapter.isEditing()) {
            clickTitleEdit();
        }
        // false keeps the screen open if the user cancels the reload dialog.
        loadMenu(false);
    }

    @Override
    public void clickTitleBack() {
        finish();
    }

    @Override
    public void doubleClickTitle() {
        listView.smoothScrollToPosition(0);
    }

    @Override
    public void clickTitleEdit() {
        if (adapter != null) {
            // In edit mode the title shows "完成" and the top search layout hides, while the bottom
            // edit bar shows; leaving edit mode reverses all three.
            adapter.setEditing(!adapter.isEditing());
            title.setEdit(adapter.isEditing() ? "完成" : "管理");
            setExpandableLayoutState(!adapter.isEditing());
            setExpandableLayoutEditState(adapter.isEditing());
            adapter.notifyDataSetChanged();
        }
    }

    private void delete() {
        final ArrayList<Category> selectedCategories = adapter.getSelectedCategory();
        // A selection of zero only shows a toast; the confirm dialog needs at least one category.
        if (selectedCategories.size() == 0 && mContext != null) {
            CalterexWaiterUtils.showToast("您尚未选择任何品类");
        } else {
            StringBuilder message = new StringBuilder("确认删除所选的 ");
            message.append(String.valueOf(selectedCategories.size())).append(" 项品类吗？\n");
            message.append("此操作不可逆，\n");
            // A set so a meal found under several selected categories is counted once, e.g. meals
            // {1,2} and {2,3} give 3, not 4.
            HashSet<Integer> mealIds = new HashSet<>();
            for (Category category : selectedCategories) {
                for (Meal meal : category.getAllMeals()) {
                    mealIds.add(meal.getId());
                }
            }
            message.append("所选品类下的 ").append(String.valueOf(mealIds.size())).append(" 项餐品也将被删除。");
            new DeleteDialog(mContext, new DeleteDialog.OnDeleteListener() {
                @Override
                public void delete() {
                    // The dialog only confirms; the deletion itself starts in executeDelete.
                    executeDelete();
                }

                @Override
                public void cancel() {

                }
            }, "删除品类", message.toString()).show();
        }
    }

    private void executeDelete() {
        loadingDialog = new LoadingDialog(mContext, null,
                false,
                "删除中",
                "正在删除品类……").showDialog();
        // The selection is read again from the adapter, so a retry after failure sends whatever is
        // selected at that time.
        SetCategoryDeleteMultiAsyncTask asyncTask = new SetCategoryDeleteMultiAsyncTask(mOnSetCategoryDeleteMultiAsyncTaskListener, adapter.getSelectedCategory());
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private OnSetCategoryDeleteMultiAsyncTaskListener mOnSetCategoryDeleteMultiAsyncTaskListener = new OnSetCategoryDeleteMultiAsyncTaskListener() {
        @Override
        public void success(ArrayList<Integer> deleteCategoriesId) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // The local menu is trimmed to the ids the server confirmed, and then the list is
            // rebuilt from it, out of edit mode as in onActivityResult.
            CalterexWaiterApplication.deleteCategories(deleteCategoriesId);
            clickTitleEdit();
            showCategory();
        }

        @Override
        public void fail(String msg) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (mContext != null) {
                // Retry runs the same delete again; cancel leaves the screen in edit mode with the
                // selection as it was.
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() {
                        executeDelete();
                    }

                    @Override
                    public void cancel() {

                    }
                },
                        "删除失败",
                        msg,
                        "重新删除",
                        "取消").show();
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (mContext != null) {
                // As with the menu load, a session loss ends the delete flow through the login
                // redirect.
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };

    private void initPositionValues() {
        searchIconStartX = searchIcon.getX();
        // End and start points are fixed offsets or screen edges, e.g. on a 1080 px wide screen
        // the field starts at -1080, the close icon at 1080, and the search label slides to 1080.
        searchIconEndX = CalterexWaiterUtils.dp2px(7);
        searchStartX = -CalterexWaiterUtils.getScreenWidth(mContext);
        searchEndX = search.getX();
        closeIconStartX = CalterexWaiterUtils.getScreenWidth(mContext);
        closeIconEndX = closeIcon.getX();
        searchTextStartX = searchText.getX();
        searchTextEndX = CalterexWaiterUtils.getScreenWidth(mContext);

        // Moves the field and close icon off screen so the bar opens showing only the icon and
        // label.
        search.setX(searchStartX);
        closeIcon.setX(closeIconStartX);
    }

    public void setExpandableLayoutState(boolean isShow) {
        // Requests made while the layout is animating are dropped rather than queued.
        if (!expandableLayout.isAnimationRunning()) {
            if (isShow && expandableLayout.isHide()) {
                expandableLayout.showImmediately();
            }
            if (!isShow && expandableLayout.isShow()) {
                expandableLayout.hideImmediately();
                // Hiding the search layout also retracts the search field, but only when the query
                // is empty, as hideSearch requires.
                hideSearch();
            }
        }
    }

    public void setExpandableLayoutEditState(boolean isShow) {
        // Same drop-while-animating rule as the top layout, without any search handling.
        if (!expandableLayoutEdit.isAnimationRunning()) {
            if (isShow && expandableLayoutEdit.isHide()) {
                expandableLayoutEdit.showImmediately();
            }
            if (!isShow && expandableLayoutEdit.isShow()) {
                expandableLayoutEdit.hideImmediately();
            }
        }
    }

    private void showSearch() {
        if (!isSearchAnimating && !isSearchShown) {
            isSearchAnimating = true;
            isSearchShown = true;
            // The keyboard is opened at the start of the slide, not after it ends.
            CalterexWaiterUtils.showKeyboard(search, this);
            ObjectAnimator searchIconAnimator =
                    ObjectAnimator.ofFloat(searchIcon, "x", searchIconStartX, searchIconEndX).setDuration(SHOW_SEARCH_DURATION);
            // Only the icon uses InterpolatorOutBack; the other three keep ObjectAnimator's
            // default interpolator.
            searchIconAnimator.setInterpolator(new InterpolatorOutBack());
            searchIconAnimator.start();
            ObjectAnimator searchTextAnimator =
                    ObjectAnimator.ofFloat(searchText, "x", searchTextStartX, searchTextEndX).setDuration(SHOW_SEARCH_DURATION);
            searchTextAnimator.start();
            ObjectAnimator closeIconAnimator =
                    ObjectAnimator.ofFloat(closeIcon, "x", closeIconStartX, closeIconEndX).setDuration(SHOW_SEARCH_DURATION);
            closeIconAnimator.start();
            ObjectAnimator searchAnimator =
                    ObjectAnimator.ofFloat(search, "x", searchStartX, searchEndX).setDuration(SHOW_SEARCH_DURATION);
            // Only the search field's animator clears the busy flag; the others share its duration
            // and end at the same time.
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

    private void hideSearch() {
        // Needs an empty query, so the field never slides away with text still filtering the list.
        if (!isSearchAnimating && isSearchShown && "".equals(search.getText().toString())) {
            isSearchAnimating = true;
            isSearchShown = false;
            CalterexWaiterUtils.hideKeyboard(search, this);
            // Each animator runs its show path in reverse, from end back to start position.
            ObjectAnimator searchIconAnimator =
                    ObjectAnimator.ofFloat(searchIcon, "x", searchIconEndX, searchIconStartX).setDuration(SHOW_SEARCH_DURATION);
            searchIconAnimator.setInterpolator(new InterpolatorOutBack());
            searchIconAnimator.start();
            ObjectAnimator searchTextAnimator =
                    ObjectAnimator.ofFloat(searchText, "x", searchTextEndX, searchTextStartX).setDuration(SHOW_SEARCH_DURATION);
            searchTextAnimator.start();
            ObjectAnimator closeIconAnimator =
                    ObjectAnimator.ofFloat(closeIcon, "x", closeIconEndX, closeIconStartX).setDuration(SHOW_SEARCH_DURATION);
            closeIconAnimator.start();
            ObjectAnimator searchAnimator =
                    ObjectAnimator.ofFloat(search, "x", searchEndX, searchStartX).setDuration(SHOW_SEARCH_DURATION);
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
        // Back first leaves edit mode, and only a second press closes the screen.
        if (adapter != null && adapter.isEditing()) {
            clickTitleEdit();
        } else {
            super.onBackPressed();
        }
    }
}
