/*
 * Edits one property group and saves it to the server; the group is either new or a copy of an
 * entry in CalterexWaiterApplication.properties. nowProperty receives every edit from the name and
 * remark dialogs and from the option list. oldProperty stays as loaded, so equals can tell whether
 * anything changed. The option adapter holds nowProperty itself, so each change shows after
 * notifyDataSetChanged. Saving checks for changes and blank fields, shows a loading dialog, then
 * runs an add or update task whose callbacks end in success, fail or a forced sign-out.
 */
package com.calterex.braecowaiter.Controllers.Me.Property;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.GroupType;
import com.calterex.braecowaiter.Interfaces.OnSetGroupAddAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetGroupPropertyUpdateAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.PropertyContent;
import com.calterex.braecowaiter.Model.PropertyInEdit;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.SetGroupAddAsyncTask;
import com.calterex.braecowaiter.Tasks.SetGroupUpdateAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.DeleteDialog;
import com.calterex.braecowaiter.UIs.Dialog.InputDialog;
import com.calterex.braecowaiter.UIs.Dialog.InputPropertyContentDialog;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;
import com.calterex.braecowaiter.UIs.Dialog.MessageDialog;
import com.calterex.braecowaiter.UIs.Dialog.RetryDialog;
import com.calterex.braecowaiter.UIs.Dialog.TwoChoiceCloseDialog;
import com.calterex.braecowaiter.UIs.ExpandedListView;
import com.calterex.braecowaiter.UIs.TitleLayout;

public class MeFragmentPropertyEdit extends CalterexAppCompatActivity
        implements TitleLayout.OnTitleActionListener, View.OnClickListener, MeFragmentPropertyEditAdapter.OnPropertyContentActionListener {
    private ScrollView scrollView;

    private TextView name;
    private TextView remark;

    private MeFragmentPropertyEditAdapter adapter;
    /**
     * The working copy, shared by reference with the adapter.
     */
    private PropertyInEdit nowProperty;
    /**
     * Baseline for change detection in end and save.
     */
    private PropertyInEdit oldProperty;

    /**
     * Created by save before a task starts and dismissed by whichever callback finishes that task.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_me_fragment_property_edit);

        TitleLayout titleLayout = (TitleLayout) findView(R.id.title_layout);
        titleLayout.setOnTitleActionListener(this);
        scrollView = (ScrollView) findView(R.id.scroll_view);
        name = (TextView) findView(R.id.name);
        name.setSelected(true);
        remark = (TextView) findView(R.id.remark);
        remark.setSelected(true);
        ExpandedListView listView = (ExpandedListView) findView(R.id.list_view);

        // An id of -1 means a new group. Any other id is used to look up
        // CalterexWaiterApplication.properties.
        int id = getIntent().getIntExtra("id", -1);
        if (id == -1) {
            // 新建属性组
            titleLayout.setTitle("新建属性组");
            oldProperty = new PropertyInEdit();
            nowProperty = new PropertyInEdit();
        } else {
            // 修改属性组
            titleLayout.setTitle("属性组修改");
            // Two separate PropertyInEdit objects are built from the same entry, so edits to
            // nowProperty leave oldProperty as loaded.
            nowProperty = new PropertyInEdit(CalterexWaiterApplication.properties.get(id));
            oldProperty = new PropertyInEdit(CalterexWaiterApplication.properties.get(id));
            name.setText(nowProperty.getName());
            remark.setText(nowProperty.getRemark());
        }

        adapter = new MeFragmentPropertyEditAdapter(nowProperty, this);
        listView.setAdapter(adapter);

        findView(R.id.name_layout).setOnClickListener(this);
        findView(R.id.remark_layout).setOnClickListener(this);
        findView(R.id.add).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_layout:
                new InputDialog(this, new InputDialog.OnInputListener() {
                    @Override
                    public void ok(String text) {
                        name.setText(text);
                        nowProperty.setName(text);
                    }
                }, "属性组名称", "属性组名称", name.getText().toString(), 1, 32).show();
                break;
            case R.id.remark_layout:
                new InputDialog(this, new InputDialog.OnInputListener() {
                    @Override
                    public void ok(String text) {
                        remark.setText(text);
                        nowProperty.setRemark(text);
                    }
                }, "属性组备注", "属性组备注", remark.getText().toString(), 0, 32).show();
                break;
            case R.id.add:
                // Index -1 opens the option dialog empty, with name "" and price 0, and the same
                // -1 later goes to nowProperty.edit.
                edit(-1);
                break;
        }
    }

    @Override
    public void clickTitleBack() {
        onBackPressed();
    }

    @Override
    public void doubleClickTitle() {
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    public void clickTitleEdit() {
        save();
    }

    @Override
    public void onBackPressed() {
        // Back always goes through end, so unsaved changes can be offered for saving.
        end();
    }

    @Override
    public void delete(final int index) {
        new DeleteDialog(mContext, new DeleteDialog.OnDeleteListener() {
            @Override
            public void delete() {
                nowProperty.delete(index);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void cancel() {

            }
        }, "删除选项", "确认删除 " + nowProperty.getContent().get(index).getName() + " 选项吗？").show();
    }

    @Override
    public void top(int index) {
        nowProperty.beTop(index);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void edit(final int index) {
        // For an existing option the dialog is prefilled with its current name and price.
        String name = index == -1 ? "" : nowProperty.getContent().get(index).getName();
        double price = index == -1 ? 0 : nowProperty.getContent().get(index).getPrice();
        new InputPropertyContentDialog(MeFragmentPropertyEdit.this, new InputPropertyContentDialog.OnInputPropertyContentListener() {
            @Override
            public void ok(String name, double price) {
                // The same index serves both cases; nowProperty.edit receives -1 for a new option
                // or the row index for an existing one.
                nowProperty.edit(index, new PropertyContent(name, price));
                adapter.notifyDataSetChanged();
            }
        }, name, price).show();
    }

    private void end() {
        if (!oldProperty.equals(nowProperty)) {
            new TwoChoiceCloseDialog(mContext, new TwoChoiceCloseDialog.OnTwoChoiceCloseListener() {
                @Override
                public void ok() {
                    // Choosing save leaves closing to the success path, so a failed save keeps the
                    // activity open with the edits intact.
                    save();
                }

                @Override
                public void cancel() {
                    finish();
                }
            }, "保存属性组", "您已经对属性组进行了修改，请问是否保存？", "保存", "不保存").show();
        } else {
            finish();
        }
    }

    private void save() {
        // Refuses to save an unchanged group, which includes a new group where nothing was
        // entered.
        if (oldProperty.equals(nowProperty)) {
            CalterexWaiterUtils.showMessageDialog(mContext, "无法保存", "尚未做出修改", "确认");
        } else {
            // ableToBeUploaded returns null when the group can be sent; otherwise it returns a
            // label for a blank field, which is shown to the user.
            String blank = nowProperty.ableToBeUploaded();
            if (blank != null) {
                CalterexWaiterUtils.showMessageDialog(mContext, "无法保存", blank + " 尚未填写完成", "确认");
            } else {
                loadingDialog = new LoadingDialog(mContext, null, false, "保存中", "正在保存属性组……").showDialog();

                // An id of -1 takes the add path; any other id updates that group.
                if (nowProperty.getId() == -1) {
                    addProperty();
                } else {
                    updateProperty();
                }
            }
        }
    }

    private void updateProperty() {
        new SetGroupUpdateAsyncTask(new OnSetGroupPropertyUpdateAsyncTaskListener() {
            @Override
            public void success(int id) {
                MeFragmentPropertyEdit.this.success();
            }

            @Override
            public void fail(String error) {
                MeFragmentPropertyEdit.this.fail(error);
            }

            @Override
            public void signOut() {
                // On sign-out the loading dialog is closed and the user is sent to log in; no
                // retry is offered.
                if (loadingDialog !=null) loadingDialog.dismiss();
                if (mContext != null) CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }, nowProperty.getJSON(), nowProperty.getId(), GroupType.PROPERTY).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void addProperty() {
        new SetGroupAddAsyncTask(new OnSetGroupAddAsyncTaskListener() {
            @Override
            public void success(int id) {
                MeFragmentPropertyEdit.this.success();
            }

            @Override
            public void fail(String error) {
                MeFragmentPropertyEdit.this.fail(error);
            }

            @Override
            public void signOut() {
                if (loadingDialog !=null) loadingDialog.dismiss();
                if (mContext != null) CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }, nowProperty.getJSON(), GroupType.PROPERTY).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fail(String message) {
        if (loadingDialog != null) loadingDialog.dismiss();
        new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
            @Override
            public void retry() {
                // Retry runs save again, which rechecks the data and opens a new loading dialog.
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
                Intent intent = new Intent();
                intent.putExtra("successful", true);
                // Both this exit and a plain finish give RESULT_CANCELED; only this one carries
                // the successful extra set to true.
                MeFragmentPropertyEdit.this.setResult(RESULT_CANCELED, intent);
                finish();
            }
        }, "保存成功", "属性组 " + nowProperty.getName() + " 保存成功", "确认").show();
    }
}
