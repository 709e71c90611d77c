/*
 * Shows the menu's property groups in a list and lets the user search them, select several for
 * deletion, open one for editing, or pull down to reload them. Loading runs through
 * GetMenuAsyncTask, and its listener ends in showProperty, which resets PropertyEditor and puts a
 * fresh adapter on the list. Typing in the search field calls PropertyEditor.search and also
 * replaces the adapter, so the adapter field always points at the list's current adapter, and edit
 * mode is read from it. Deleting collects the adapter's selection, confirms it, runs
 * SetGroupDeleteAsyncTask and then reloads. Loading and deleting share one loadingDialog field.
 */
package com.calterex.braecowaiter.Controllers.Me.Property;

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
import com.calterex.braecowaiter.Model.Property;
import com.calterex.braecowaiter.Model.PropertyEditor;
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
 * The activity is its own listener for title actions, the retry dialog, pull-to-refresh and row
 * selection, so those callbacks all lead into the same loadProperty and edit-mode paths.
 */
public class MeFragmentProperty extends CalterexAppCompatActivity
        implements View.OnClickListener, TitleLayout.OnTitleActionListener, RetryDialog.OnRetryListener,
        SwipeRefreshLayout.OnRefreshListener, MeFragmentPropertyAdapter.OnPropertySelectedListener {

    private TitleLayout titleLayout;
    private View searchParentLayout;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ListView listView;
    private MeFragmentPropertyAdapter adapter;

    private View searchLayout;
    private View searchIcon;
    private EditText search;
    private View closeIcon;
    private View searchText;

    /**
     * isSearchShown is set when an animation starts, not when it ends, so it holds the state the
     * bar is heading to; isSearchAnimating blocks a second toggle until the field's slide
     * finishes.
     */
    private boolean isSearchAnimating = false;
    private boolean isSearchShown = false;

    /**
     * Milliseconds, used both for the slide animations and as the delay before the keyboard is
     * shown or hidden.
     */
    private static final int SHOW_SEARCH_DURATION = 300;
    /**
     * These stay -1 until initPositionValues runs after the first layout pass, because view X
     * positions are only known then.
     */
    private float searchIconStartX = -1;
    private float searchIconEndX = -1;
    private float searchStartX = -1;
    private float searchEndX = -1;
    private float closeIconStartX = -1;
    private float closeIconEndX = -1;
    private float searchTextStartX = -1;
    private float searchTextEndX = -1;

    private View deleteLayout;
    private View delete;

    /**
     * One-shot flag read by the text watcher: when true, the next rebuild creates a non-searching
     * adapter, and the watcher then sets it back to false.
     */
    private boolean cancelSearching = false;


    /**
     * Holds whichever loading dialog was shown last, so each success or failure callback dismisses
     * only the newest one.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_fragment_property);

        titleLayout = (TitleLayout) findView(R.id.title_layout);
        titleLayout.setOnTitleActionListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh_layout);

        //设置下拉刷新
        swipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh starts disabled; the scroll listener below turns it on only while the
        // list sits at its very top.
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

        // Posted so that it runs after layout, when getX returns the real positions of the search
        // views.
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

                // Example: with row 0 first and its top at 0, refresh is enabled; if row 0 has
                // scrolled up so its top is -20, refresh stays off and a downward drag scrolls the
                // list instead. An empty list has no child, so it counts as top 0.
                swipeRefreshLayout.setEnabled(false);
                if (firstVisibleItem == 0) {
                    View firstVisibleView = listView.getChildAt(0);
                    int top = (firstVisibleView == null) ? 0 : firstVisibleView.getTop();
                    if (top == 0)
                        swipeRefreshLayout.setEnabled(true);
                }
            }
        });


        // The application-wide menu state picks the start-up path: an in-flight load is cancelled
        // and restarted with this screen's listener, a failed load offers a retry, and a loaded
        // menu is shown at once.
        switch (CalterexWaiterApplication.MENU_STATE) {
            case LOADING: {
                GetMenuAsyncTask.cancel();
                loadProperty(true);
                break;
            }
            case FAIL: {
                // With this activity as the listener, retrying calls loadProperty(true) and
                // cancelling finishes the screen.
                new RetryDialog(mContext, this,
                        "加载失败", "加载属性失败（网络异常）", "重新加载", "取消").show();
                break;
            }
            case SUCCESS: {
                showProperty();
                break;
            }
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.search: {
                CalterexWaiterUtils.showKeyboard(search, this);
                if (isSearchShown) {
                    hideSearch();
                } else {
                    showSearch();
                }
                // Clearing the text fires the watcher, which rebuilds the adapter with the full
                // list, searching only while the bar stays shown.
                cancelSearching = !isSearchShown;
                search.setText("");
                break;
            }
            case R.id.clear: {
                // The flag is set before the text is cleared so the watcher rebuilds a
                // non-searching list; the clear also has to come first because hideSearch only
                // runs when the field is empty.
                cancelSearching = true;
                search.setText("");
                if (isSearchShown) {
                    hideSearch();
                }
                break;
            }
            case R.id.delete: {
                delete();
                break;
            }
        }
    }



    @Override
    public void clickTitleBack() {

        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        // Back steps out one level at a time: edit mode first, then an active search, and only
        // then closes the screen.
        if (adapter != null) {
            if (adapter.isEditing()) {
                clickTitleEdit();
            } else if (adapter.isSearching()) {
                // Goes through the clear button's click path, so leaving a search behaves the same
                // as tapping clear.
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

        if (listView != null)
            listView.smoothScrollToPosition(0);
    }

    @Override
    public void clickTitleEdit() {
        // When adapter is null nothing is toggled. Edit mode hides the search bar and shows the
        // delete bar, and the title's action label changes to match.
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

        // Passes true, so cancelling the loading dialog during a refresh also closes the screen.
        loadProperty(true);
    }

    @Override
    public void retry() {

        loadProperty(true);
    }

    @Override
    public void cancel() {

        finish();
    }


    @Override
    public void selected(Property property, boolean create) {
        // The create flag is not used; a null property sends id -1 to the edit screen, and its
        // result is handled in onActivityResult.
        Intent i = new Intent(mContext, MeFragmentPropertyEdit.class);
        i.putExtra("id", (property==null? -1 : property.getId()));
        startActivityForResult(i, 0);
    }

    @Override
    protected void onActivityResult(int
                                            requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The list reloads only when the edit screen returns the "successful" extra set to true; a
        // result with no data changes nothing.
        if (data != null) {
            if (data.getBooleanExtra("successful", false))
                loadProperty(true);
        }
    }




    private void delete(){
        // With nothing selected a toast is shown instead of the dialog. Example: with groups A and
        // B selected, the message gives the count 2, then A on its own line followed by an
        // enumeration comma, then B followed by a full stop.
        final ArrayList<Property> properties = adapter.getSelectedProperties();
        if (properties.size() == 0 && mContext != null) {
            CalterexWaiterUtils.showToast("您尚未选择任何属性组");
        }

        else {
            StringBuilder stringBuilder = new StringBuilder("确认删除以下所选的 ");
            stringBuilder.append(String.valueOf(properties.size())).append(" 项属性组吗？此操作不可逆。");
            for (int i = 0; i < properties.size(); i ++) {
                stringBuilder.append("\n").append(properties.get(i).getName());
                if (i == properties.size()-1) {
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
                public void cancel() {}
            }, "删除属性组", stringBuilder.toString()).show();
        }
    }

    /**
     * Reads the adapter's selection again at call time, so a retry after a failed delete sends
     * whatever is selected then. This loading dialog gets no cancel listener.
     */
    private void executeDelete(){

        loadingDialog = new LoadingDialog(mContext, null, false,
                "正在删除", "正在删除所选属性组……").showDialog();
        new SetGroupDeleteAsyncTask(adapter.getSelectedProperties(),
                mOnSetGroupDeleteAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }





    private TextWatcher ableToViewTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Every text change filters PropertyEditor by the full current text and then replaces
            // the adapter, passing true for searching unless cancelSearching was set.
            PropertyEditor.getInstance().search(search.getText().toString());
            adapter = new MeFragmentPropertyAdapter(MeFragmentProperty.this, !cancelSearching);
            cancelSearching = false;
            listView.setAdapter(adapter);
        }
    };


    /**
     * Captures each view's laid-out X as one end of its slide: the field starts one screen width
     * off the left edge, the close icon one screen width to the right, the hint text slides off to
     * the right, and the icon moves to 7dp from the left.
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

        // Parks the field and the close icon off screen right away, so the bar starts out hidden.
        search.setX(searchStartX);
        closeIcon.setX(closeIconStartX);
    }

    private void showSearch() {

        // Does nothing while a slide is running or the bar is already shown, so repeated taps
        // cannot start overlapping animations.
        if (!isSearchAnimating && !isSearchShown) {

            isSearchAnimating = true;
            isSearchShown = true;

            // The keyboard comes up only once the field has finished sliding in.
            search.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CalterexWaiterUtils.showKeyboard(search, MeFragmentProperty.this);
                }
            }, SHOW_SEARCH_DURATION);

            ObjectAnimator iconAnimator =
                    ObjectAnimator.ofFloat(searchIcon, "x", searchIconStartX, searchIconEndX).setDuration(SHOW_SEARCH_DURATION);
            iconAnimator.setInterpolator(new InterpolatorOutBack());
            iconAnimator.start();

            ObjectAnimator searchTextAnimator =
                    ObjectAnimator.ofFloat(searchText, "x", searchTextStartX, searchTextEndX).setDuration(SHOW_SEARCH_DURATION);
            searchTextAnimator.start();

            ObjectAnimator iconCloseAnimator =
                    ObjectAnimator.ofFloat(closeIcon, "x", closeIconStartX, closeIconEndX).setDuration(SHOW_SEARCH_DURATION);
            iconCloseAnimator.start();

            ObjectAnimator searchAnimator =
                    ObjectAnimator.ofFloat(search, "x", searchStartX, searchEndX).setDuration(SHOW_SEARCH_DURATION);
            // Only the field's animator clears the flag; all four animators share the same
            // duration, so they finish together.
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

        // The bar slides away only when the field is empty, so a search with text in it stays on
        // screen.
        if (!isSearchAnimating && isSearchShown && "".equals(search.getText().toString())) {

            isSearchAnimating = true;
            isSearchShown = false;

            search.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CalterexWaiterUtils.hideKeyboard(search, MeFragmentProperty.this);
                }
            }, SHOW_SEARCH_DURATION);

            ObjectAnimator iconAnimator =
                    ObjectAnimator.ofFloat(searchIcon, "x", searchIconEndX, searchIconStartX).setDuration(SHOW_SEARCH_DURATION);
            iconAnimator.setInterpolator(new InterpolatorOutBack());
            iconAnimator.start();

            ObjectAnimator searchTextAnimator =
                    ObjectAnimator.ofFloat(searchText, "x", searchTextEndX, searchTextStartX).setDuration(SHOW_SEARCH_DURATION);
            searchTextAnimator.start();

            ObjectAnimator iconCloseAnimator =
                    ObjectAnimator.ofFloat(closeIcon, "x", closeIconEndX, closeIconStartX).setDuration(SHOW_SEARCH_DURATION);
            iconCloseAnimator.start();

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

    private void loadProperty(final boolean cancelWillFinish) {

        // Edit mode is left first, because the reload replaces the adapter and the title and bars
        // would otherwise keep their edit-mode layout.
        if (adapter != null && adapter.isEditing()) {
            clickTitleEdit();
        }

        showLoadingDialog("加载属性中……", cancelWillFinish);
        new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showLoadingDialog(String loadingText, final boolean cancelWillFinish) {

        loadingDialog = new LoadingDialog(mContext, new LoadingDialog.OnCancelListener() {
            @Override
            public void cancel() {
                // Cancels the shared menu task; cancelWillFinish decides whether backing out of
                // the dialog also closes the screen.
                GetMenuAsyncTask.cancel();
                if (cancelWillFinish)
                    finish();
            }
        }, true, "加载中", loadingText).showDialog();
    }

    /**
     * Shared by the first load, pull-to-refresh, retries and the reload after a delete, so every
     * path ends in the same dismiss-and-show steps.
     */
    private OnGetMenuAsyncTaskListener mOnGetMenuAsyncTaskListener = new OnGetMenuAsyncTaskListener() {

        @Override
        public void success() {

            if (loadingDialog != null)
                loadingDialog.dismiss();

            swipeRefreshLayout.setRefreshing(false);
            CalterexWaiterUtils.showToast("加载属性组成功");

            // Leaves edit mode before showProperty swaps the adapter, so the search and delete
            // bars return to normal.
            if (adapter != null && adapter.isEditing()) {
                clickTitleEdit();
            }
            showProperty();
        }

        @Override
        public void fail(String message) {

            if (loadingDialog != null)
                loadingDialog.dismiss();

            swipeRefreshLayout.setRefreshing(false);

            if (mContext != null) {
                // The retry dialog again uses this activity, so cancelling it closes the screen.
                new RetryDialog(mContext, MeFragmentProperty.this,
                        "加载失败", message, "重新加载", "取消").show();
            }
        }

        @Override
        public void signOut() {

            if (loadingDialog != null)
                loadingDialog.dismiss();

            swipeRefreshLayout.setRefreshing(false);

            if (mContext != null) {
                // A sign-out result sends the user to log in again instead of offering a retry.
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };

    private void showProperty() {

        swipeRefreshLayout.setRefreshing(false);
        // Resets the shared editor before a non-searching adapter is built, so the list starts
        // from the newly loaded data.
        PropertyEditor.getInstance().reset();
        adapter = new MeFragmentPropertyAdapter(this, false);
        listView.setAdapter(adapter);
    }


    //set for delete property

    private OnSetGroupDeleteAsyncTaskListener mOnSetGroupDeleteAsyncTaskListener = new OnSetGroupDeleteAsyncTaskListener() {
        @Override
        public void success() {

            if (loadingDialog != null)
                loadingDialog.dismiss();
            // After a delete the menu is loaded again, and cancelling that loading dialog closes
            // the screen.
            showLoadingDialog("删除属性组成功，正在刷新属性组中……", true);
            new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void fail(String message) {

            if (loadingDialog != null)
                loadingDialog.dismiss();

            if (mContext != null) {
                // Retrying runs executeDelete again with the current selection; cancelling just
                // leaves the list as it is.
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() {
                        executeDelete();
                    }

                    @Override
                    public void cancel() {}
                }, "删除失败", "删除属性组失败（网络异常）", "重新删除", "取消").show();
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (mContext != null) {
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };
}
