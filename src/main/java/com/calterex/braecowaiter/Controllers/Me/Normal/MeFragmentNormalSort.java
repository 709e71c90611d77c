/*
 * Lets the user reorder the meals of one category by long-press dragging in a RecyclerView, and
 * save the new order. onCreate looks up the category whose id came in the intent, snapshots its
 * meal ids in their current order, and wires the drag-and-drop manager around
 * MeFragmentNormalSortAdapter. changed compares the category's meal list with that snapshot. Back,
 * title back and title edit all route through it: an unchanged screen just closes, and a changed
 * one asks or saves through SetDishSortAsyncTask, whose listener ends in a success dialog, a retry
 * dialog or a forced login.
 */
package com.calterex.braecowaiter.Controllers.Me.Normal;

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
import com.calterex.braecowaiter.Interfaces.OnSetDishSortAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.Category;
import com.calterex.braecowaiter.Model.MenuSortEditor;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.SetDishSortAsyncTask;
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

public class MeFragmentNormalSort extends CalterexAppCompatActivity implements TitleLayout.OnTitleActionListener {

    private TitleLayout title;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;

    /**
     * Read from the intent extra "id"; -1 means none was passed, and the activity closes at once.
     */
    private int categoryId = -1;
    private Category category;
    private LoadingDialog loadingDialog;
    /**
     * Meal ids in the order they had when the screen opened; this is the baseline for changed.
     */
    private int[] ids;

    private View emptyTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_fragment_normal_sort);

        categoryId = getIntent().getIntExtra("id", -1);
        // Returns before any view or drag state is set up, which is why onDestroy null-checks each
        // field.
        if (categoryId == -1) {
            finish();
            return;
        }

        // The first category in the application's list with a matching id is the one edited.
        for (Category c : CalterexWaiterApplication.existentCategories) {
            if (c.getId() == categoryId) {
                category = c;
                break;
            }
        }

        ids = new int[category.getAllMeals().size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = category.getAllMeals().get(i).getId();
        }

        title = (TitleLayout) findView(R.id.title_layout);
        title.setOnTitleActionListener(this);

        emptyTip = findView(R.id.empty_tip);

        // An empty category shows the tip; the list is still set up, with no rows.
        if (ids.length == 0) {
            emptyTip.setVisibility(View.VISIBLE);
        } else {
            emptyTip.setVisibility(View.GONE);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(mContext,
                R.drawable.material_shadow_z3));

        // Drags start only on a long press; moving a finger alone does not start one.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);

        final MeFragmentNormalSortAdapter myItemAdapter = new MeFragmentNormalSortAdapter(mContext, category);

        // The RecyclerView gets the wrapper made by the drag manager, not the item adapter itself;
        // onDestroy releases that wrapper.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(myItemAdapter);

        GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);
        mRecyclerView.setItemAnimator(animator);

        // Below Lollipop the item shadows come from this decorator.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mRecyclerView.addItemDecoration(new ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(mContext,
                    R.drawable.material_shadow_z3)));
        }

        // Attaching comes last, after the layout manager, adapter and animator are set on the
        // view.
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);

        CalterexWaiterUtils.showSortTip();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs from the drag manager to the view's animator and adapter, then the wrapper
        // chain, and only then the superclass.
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

    private boolean changed() {
        // Walks the snapshot's length and returns true at the first position whose meal id
        // differs; for example, snapshot [4,7,9] against current [7,4,9] differs at index 0.
        for (int i = 0; i < ids.length; i++) {
            if (category.getAllMeals().get(i).getId() != ids[i]) {
                return true;
            }
        }
        return false;
    }

    private void end() {
        // With a change, the dialog's save choice runs the upload and the other choice closes
        // without saving; without a change the activity simply closes.
        if (changed()) {

            new TwoChoiceCloseDialog(mContext, new TwoChoiceCloseDialog.OnTwoChoiceCloseListener() {
                @Override
                public void ok() {
                    save();
                }

                @Override
                public void cancel() {
                    finish();
                }
            }, "保存排序", "您已经对餐品进行了排序，请问是否保存？", "保存", "不保存").show();

        } else {
            finish();
        }
    }

    private void save() {
        // When the order matches the snapshot there is nothing to upload, so the activity closes
        // without setting a result.
        if (!changed()) {
            finish();
            return;
        }

        loadingDialog = new LoadingDialog(mContext, null, false, "保存中", "正在保存餐品顺序……").showDialog();
        // SetDishSortAsyncTask reads the order from MenuSortEditor, so the category's new order goes
        // there first.
        MenuSortEditor.getInstance().reset(category);
        new SetDishSortAsyncTask(mOnSetDishSortAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fail(String message) {
        if (loadingDialog != null) loadingDialog.dismiss();
        // Retry calls save again, which rechecks changed and opens a new loading dialog; cancel
        // leaves the user on the screen with the order unsaved.
        new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
            @Override
            public void retry() {
                save();
            }

            @Override
            public void cancel() {

            }
        }, "保存失败", message, "重试", "取消").show();

    }

    private void success() {

        if (loadingDialog != null) loadingDialog.dismiss();

        new MessageDialog(mContext, new MessageDialog.OnOkListener() {
            @Override
            public void ok() {
                // Reports the save through the "successful" extra with RESULT_CANCELED as the
                // result code, then closes.
                Intent intent = new Intent();
                intent.putExtra("successful", true);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }, "保存成功", "餐品顺序保存成功", "确认").show();
    }

    private OnSetDishSortAsyncTaskListener mOnSetDishSortAsyncTaskListener = new OnSetDishSortAsyncTaskListener() {
        @Override
        public void success() {
            MeFragmentNormalSort.this.success();
        }

        @Override
        public void fail(String message) {
            MeFragmentNormalSort.this.fail(message);
        }

        @Override
        public void signOut() {
            // The loading dialog is dismissed before handing over to the login flow, which is
            // entered only while a context is still held.
            if (loadingDialog != null) loadingDialog.dismiss();
            if (mContext != null) CalterexWaiterUtils.forceToLoginFor401(mContext);
        }
    };

}
