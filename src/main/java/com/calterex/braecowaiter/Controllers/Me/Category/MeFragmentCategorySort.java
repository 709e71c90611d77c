/*
 * Shows the shared category list so it can be reordered by long-press drag and saves the new order
 * to the server. onCreate snapshots the current id order into ids. The adapter then moves entries
 * in CalterexWaiterApplication.sortCategories itself, so changed() only has to compare that list
 * with the snapshot. Back, the title edit action and the exit dialog all lead to save(), which
 * runs SetCategorySortAsyncTask. Its listener routes the result to success(), fail() or a forced
 * login.
 */
package com.calterex.braecowaiter.Controllers.Me.Category;

import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetCategorySortAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.GetMenuAsyncTask;
import com.calterex.braecowaiter.Tasks.SetCategorySortAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;
import com.calterex.braecowaiter.UIs.Dialog.MessageDialog;
import com.calterex.braecowaiter.UIs.Dialog.RetryDialog;
import com.calterex.braecowaiter.UIs.Dialog.TwoChoiceCloseDialog;
import com.calterex.braecowaiter.UIs.TitleLayout;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

/**
 * 品类排序页面
 */
public class MeFragmentCategorySort extends CalterexAppCompatActivity implements TitleLayout.OnTitleActionListener {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;

    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Category ids in the order they had when the screen opened. The shared list is reordered in
     * place while dragging, so this array is the only record of the starting order.
     */
    private int[] ids;

    // Views
    private TitleLayout title;

    private View emptyTip;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_me_fragment_category_sort);

        // Taken before the adapter is created, so no drag can have moved anything yet.
        ids = new int[CalterexWaiterApplication.sortCategories.size()];

        for (int i = 0; i < ids.length; i++) {

            ids[i] = CalterexWaiterApplication.sortCategories.get(i).getId();

        }

        // Views

        this.title = (TitleLayout) findView(R.id.title_layout);
        this.title.setOnTitleActionListener(this);

        this.emptyTip = findView(R.id.empty_tip);

        // The empty tip depends only on the size at open, because dragging never adds or removes
        // entries.
        if (ids.length == 0) {

            emptyTip.setVisibility(View.VISIBLE);

        } else {

            emptyTip.setVisibility(View.GONE);

        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        // drag & drop manager
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // The drag manager draws this drawable as the shadow under the item being dragged.
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(mContext, R.drawable.material_shadow_z3));
        // Drags start from a long press only, not from a plain touch-and-move.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);

        MeFragmentCategorySortAdapter myItemAdapter = new MeFragmentCategorySortAdapter(mContext);

        // The drag manager wraps the plain adapter and forwards moves to its onMoveItem.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(myItemAdapter);

        final GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
        mRecyclerView.setItemAnimator(animator);
        // Below Lollipop a decoration draws shadows for every item.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mRecyclerView.addItemDecoration(
                    new ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(mContext, R.drawable.material_shadow_z3)));
        }

        // Attaching must come after the wrapped adapter is set on the RecyclerView.
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);

        CalterexWaiterUtils.showSortTip();

    }

    @Override
    protected void onDestroy() {
        // Releases the drag manager first, then detaches the adapter and animator, then releases
        // the wrapper chain so no view keeps a reference to this activity.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mLayoutManager = null;

        super.onDestroy();
    }

    @Override
    public void clickTitleBack() {

        end();

    }

    @Override
    public void doubleClickTitle() {


        // A double tap on the title scrolls the list back to the first category.
        mRecyclerView.smoothScrollToPosition(0);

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
     * Compares position by position up to the snapshot length, which works because moves never
     * change the list size. Example: ids [3,5,7] and current list [7,3,5] differ at index 0, so it
     * returns true.
     */
    private boolean changed() {

        for (int i = 0; i < ids.length; i++) {

            if (CalterexWaiterApplication.sortCategories.get(i).getId() != ids[i]) {

                return true;

            }

        }

        return false;

    }

    /**
     * With changes, it asks whether to save. Saving goes through save(), and not saving just
     * finishes.
     */
    private void end() {

        if (changed()) {

            new TwoChoiceCloseDialog(mContext, new TwoChoiceCloseDialog.OnTwoChoiceCloseListener() {
                @Override
                public void ok() {

                    MeFragmentCategorySort.this.save();

                }

                @Override
                public void cancel() {

                    MeFragmentCategorySort.this.finish();

                }
            }, "保存排序", "您已经对品类进行了排序，请问是否保存？", "保存", "不保存").show();

        } else {

            finish();

        }

    }

    /**
     * With no changes it closes at once, so tapping save on an untouched list sends no request.
     */
    private void save() {

        if (!changed()) {

            finish();

        } else {

            // Not cancellable. It stays until success(), fail() or a sign-out dismisses it.
            this.loadingDialog = new LoadingDialog(mContext, null, false, "保存中",
                    "正在保存品类顺序……").showDialog();

            // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting
            // in the serial queue.
            new SetCategorySortAsyncTask(mOnSetCategorySortAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

    }

    /**
     * Retry calls save() again, which checks changed() again and opens a new loading dialog.
     * Cancel leaves the screen open with the dragged order still in place.
     */
    private void fail(String message) {

        if (this.loadingDialog != null) {

            this.loadingDialog.dismiss();

        }

        new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
            @Override
            public void retry() {

                MeFragmentCategorySort.this.save();

            }

            @Override
            public void cancel() {

            }
        }, "保存失败", message, "重试", "取消").show();

    }

    /**
     * All follow-up work waits for the user to confirm the success message.
     */
    private void success() {

        if (this.loadingDialog != null) {

            this.loadingDialog.dismiss();

        }

        new MessageDialog(mContext, new MessageDialog.OnOkListener() {
            @Override
            public void ok() {

                // Applies the saved order to the app's category data, then calls
                // GetMenuAsyncTask.reset().
                CalterexWaiterApplication.updateCategoriesOrder();

                GetMenuAsyncTask.reset();

                Intent data = new Intent();
                data.putExtra("sort", true);

                // The result code is RESULT_CANCELED, so a caller must check the "sort" extra to
                // learn that the order was saved.
                setResult(RESULT_CANCELED, data);

                finish();

            }
        }, "保存成功", "品类顺序保存成功", "确认").show();

    }

    /**
     * Kept in a field and passed to each SetCategorySortAsyncTask that save() starts.
     */
    private OnSetCategorySortAsyncTaskListener mOnSetCategorySortAsyncTaskListener = new OnSetCategorySortAsyncTaskListener() {

        @Override
        public void success() {

            MeFragmentCategorySort.this.success();

        }

        @Override
        public void fail(String message) {

            MeFragmentCategorySort.this.fail(message);

        }

        @Override
        public void signOut() {

            if (loadingDialog != null) {

                loadingDialog.dismiss();

            }

            // On sign-out the loading dialog is closed, and if a context is still held,
            // CalterexWaiterUtils.forceToLoginFor401 runs.
            if (mContext != null) {

                CalterexWaiterUtils.forceToLoginFor401(mContext);

            }

        }

    };

}
