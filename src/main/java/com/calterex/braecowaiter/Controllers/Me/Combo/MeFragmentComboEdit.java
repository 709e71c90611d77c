/*
 * Activity screen for creating a new combo item or editing an existing one. The intent extra "id"
 * picks the mode: -1 (or no extra) starts from empty ComboInEdit objects, and any other value
 * copies the entry at that id in CalterexWaiterApplication.combos. Row clicks open input dialogs
 * that write into nowCombo and its label. The content row hands nowCombo to the SubMenuManager
 * singleton and opens MeFragmentComboContent, and onResume reads the saved selection back. Saving
 * checks nowCombo against oldCombo, validates it, then runs an add or update async task whose
 * callbacks dismiss the loading dialog and show success, offer a retry, or force a new login.
 */
package com.calterex.braecowaiter.Controllers.Me.Combo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.GroupType;
import com.calterex.braecowaiter.Interfaces.OnSetGroupAddAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetGroupPropertyUpdateAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.ComboInEdit;
import com.calterex.braecowaiter.Model.SubMenuManager;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.SetGroupAddAsyncTask;
import com.calterex.braecowaiter.Tasks.SetGroupUpdateAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.InputDialog;
import com.calterex.braecowaiter.UIs.Dialog.InputDiscountComboDialog;
import com.calterex.braecowaiter.UIs.Dialog.InputPriceDialog;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;
import com.calterex.braecowaiter.UIs.Dialog.MessageDialog;
import com.calterex.braecowaiter.UIs.Dialog.RetryDialog;
import com.calterex.braecowaiter.UIs.Dialog.TwoChoiceCloseDialog;
import com.calterex.braecowaiter.UIs.TitleLayout;

/**
 * 用于新建或编辑子项
 */
public class MeFragmentComboEdit extends CalterexAppCompatActivity implements TitleLayout.OnTitleActionListener, View.OnClickListener {

    // Ui
    private ScrollView scrollView;

    private TextView name;
    private TextView remark;
    private TextView price;
    private CheckBox priceCheck;
    private TextView discount;
    private CheckBox discountCheck;
    private TextView size;

    // Variates
    private ComboInEdit oldCombo;
    /**
     * nowCombo collects every edit while oldCombo keeps the loaded values. Comparing the two with
     * equals is how end() and save() detect unsaved changes.
     */
    private ComboInEdit nowCombo;

    /**
     * Assigned only in save(), right before a task starts, so it is null until the first save
     * attempt. Every callback null-checks it for that reason.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_fragment_combo_edit);

        // Title Layout
        TitleLayout titleLayout = (TitleLayout) findView(R.id.title_layout);
        titleLayout.setOnTitleActionListener(this);

        // Scroll View
        scrollView = (ScrollView) findView(R.id.scroll_view);

        // Name
        name = (TextView) findView(R.id.name);
        name.setSelected(true);

        // Remark
        remark = (TextView) findView(R.id.remark);
        remark.setSelected(true);

        // Price
        price = (TextView) findView(R.id.price);
        priceCheck = (CheckBox) findView(R.id.price_check);

        // Discount
        discount = (TextView) findView(R.id.discount);
        discountCheck = (CheckBox) findView(R.id.discount_check);

        // Size
        size = (TextView) findView(R.id.size);

        // The extra defaults to -1 when absent, so a caller that passes no id gets the new-combo
        // path.
        int comboId = getIntent().getIntExtra("id", -1);

        if (comboId == -1) { // New combo
            titleLayout.setTitle("新建子项");
            oldCombo = new ComboInEdit();
            nowCombo = new ComboInEdit();
        } else {
            titleLayout.setTitle("子项修改");
            // Two instances are built from the same entry so that the later equals checks have a
            // separate baseline to compare nowCombo against.
            oldCombo = new ComboInEdit(CalterexWaiterApplication.combos.get(comboId));
            nowCombo = new ComboInEdit(CalterexWaiterApplication.combos.get(comboId));

            name.setText(nowCombo.getName());
            remark.setText(nowCombo.getRemark());
            // Fills either the price row or the discount row, depending on the loaded group type.
            setTypeText();
            size.setText(nowCombo.getContentString());
        }

        /*
         * Set Click Listeners.
         */
        findView(R.id.name_layout).setOnClickListener(this);
        findView(R.id.remark_layout).setOnClickListener(this);
        findView(R.id.price_layout).setOnClickListener(this);
        findView(R.id.discount_layout).setOnClickListener(this);
        findView(R.id.size_layout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each return from MeFragmentComboContent. Only a selection the manager reports as
        // saved replaces nowCombo's content, so backing out leaves it unchanged. The size label is
        // refreshed on every resume, including the first one after onCreate.
        if (SubMenuManager.getInstance().isSaved()) {
            nowCombo.setContent(SubMenuManager.getInstance().getSelectedId());
        }

        size.setText(nowCombo.getContentString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_layout:
                new InputDialog(MeFragmentComboEdit.this, new InputDialog.OnInputListener() {
                    @Override
                    public void ok(String text) {
                        name.setText(text);
                        nowCombo.setName(text);
                    }
                }, "子项名称", "子项名称", name.getText().toString(), 1, 32).show();
                break;
            case R.id.remark_layout:
                new InputDialog(MeFragmentComboEdit.this, new InputDialog.OnInputListener() {
                    @Override
                    public void ok(String text) {
                        remark.setText(text);
                        nowCombo.setRemark(text);
                    }
                }, "子项备注", "子项备注", remark.getText().toString(), 0, 32).show();
                break;
            case R.id.price_layout:
                new InputPriceDialog(MeFragmentComboEdit.this, new InputPriceDialog.OnInputPriceListener() {
                    @Override
                    public void ok(double value) {
                        // Entering a fixed price switches the type to STATIC_COMBO. setTypeText
                        // then blanks the discount row, so price and discount are mutually
                        // exclusive.
                        nowCombo.setGroupType(GroupType.STATIC_COMBO);
                        nowCombo.setPrice(value);

                        setTypeText();
                    }
                }, "固定价格", "固定价格", (nowCombo.getPrice() == -1) ? 0 : nowCombo.getPrice(), 0, 100000).show();
                break;
            case R.id.discount_layout:
                new InputDiscountComboDialog(MeFragmentComboEdit.this, new InputDiscountComboDialog.OnInputDiscountListener() {
                    @Override
                    public void ok(int value) {
                        nowCombo.setGroupType(GroupType.DISCOUNT_COMBO);
                        // The dialog's whole-number value is stored times 100, and reopening
                        // divides by 100 again. For example, entering 85 stores 8500 and reopens
                        // at 85. An unset discount (-1) opens the dialog at 100.
                        nowCombo.setDiscount(value * 100);

                        setTypeText();
                    }
                }, (nowCombo.getDiscount() == -1) ? 100 : nowCombo.getDiscount() / 100).show();
                break;

            case R.id.size_layout:

                Intent intent = new Intent(mContext, MeFragmentComboContent.class);

                // ready must run before startActivity so the content screen edits this combo. Its
                // result returns through isSaved and getSelectedId in onResume.
                SubMenuManager.getInstance().ready(nowCombo);

                startActivity(intent);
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
        // The system back button and the title back button both end up here, so leaving with
        // unsaved changes always prompts.
        end();
    }

    /**
     * DISCOUNT_COMBO shows the discount string and checks its box while blanking price.
     * STATIC_COMBO does the reverse. Any other type, including none set yet, clears both rows.
     */
    private void setTypeText() {
        if (GroupType.DISCOUNT_COMBO.equals(nowCombo.getGroupType())) {
            discount.setText(nowCombo.getDiscountString());
            discountCheck.setChecked(true);
            price.setText("");
            priceCheck.setChecked(false);
        } else if (GroupType.STATIC_COMBO.equals(nowCombo.getGroupType())) {
            discount.setText("");
            discountCheck.setChecked(false);
            price.setText(nowCombo.getPriceString());
            priceCheck.setChecked(true);
        } else {
            discount.setText("");
            discountCheck.setChecked(false);
            price.setText("");
            priceCheck.setChecked(false);
        }
    }

    private void end() {
        // With no changes the screen closes at once. Otherwise "保存" runs save(), which closes only
        // after a successful upload, and "不保存" discards the edits and finishes.
        if (!oldCombo.equals(nowCombo)) {
            new TwoChoiceCloseDialog(mContext, new TwoChoiceCloseDialog.OnTwoChoiceCloseListener() {
                @Override
                public void ok() {
                    save();
                }

                @Override
                public void cancel() {
                    finish();
                }
            }, "保存子项", "您已经对子项进行了修改，请问是否保存？", "保存", "不保存").show();
        } else {
            finish();
        }
    }

    /**
     * The checks run in this order: unchanged data, then empty content, then ableToBeUploaded,
     * which returns the label of a missing field or null when complete. Only after all three pass
     * does the loading dialog appear and an id of -1 choose add over update.
     */
    private void save() { // 保存子项
        if (oldCombo.equals(nowCombo)) { // 未做出任何修改
            CalterexWaiterUtils.showMessageDialog(mContext, "无法保存", "尚未做出修改", "确认");
        } else {
            if (nowCombo.getContent().size() == 0) {
                CalterexWaiterUtils.showMessageDialog(mContext, "无法保存", "子项不能不包含任何单品", "确认");
            } else {
                String blank;
                if ((blank = nowCombo.ableToBeUploaded()) != null) {
                    CalterexWaiterUtils.showMessageDialog(mContext, "无法保存", blank + " 尚未填写完成", "确认");
                } else {
                    // Shown as not cancelable. success, fail and signOut are the paths that
                    // dismiss it.
                    loadingDialog = new LoadingDialog(mContext, null, false, "保存中", "正在保存子项……").showDialog();

                    // Decide whether is a new combo or old combo to be edited.
                    if (nowCombo.getId() == -1) { // new combo
                        addCombo();
                    } else { // old combo
                        updateCombo();
                    }
                }
            }
        }
    }

    private void updateCombo() {
        // Sends nowCombo's JSON together with its id and group type. The id passed to success is
        // not used.
        new SetGroupUpdateAsyncTask(new OnSetGroupPropertyUpdateAsyncTaskListener() {
            @Override
            public void success(int id) {
                MeFragmentComboEdit.this.success();
            }

            @Override
            public void fail(String message) {
                MeFragmentComboEdit.this.fail(message);
            }

            @Override
            public void signOut() {
                // On sign-out the loading dialog is closed and, while a context exists, the user
                // is sent back to login.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if (mContext != null) {
                    CalterexWaiterUtils.forceToLoginFor401(mContext);
                }
            }
        }, nowCombo.getJSON(), nowCombo.getId(), nowCombo.getGroupType()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void addCombo() {
        // Same callbacks as updateCombo, but no id is sent because the combo does not exist yet.
        new SetGroupAddAsyncTask(new OnSetGroupAddAsyncTaskListener() {
            @Override
            public void success(int id) {
                MeFragmentComboEdit.this.success();
            }

            @Override
            public void fail(String message) {
                MeFragmentComboEdit.this.fail(message);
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
        }, nowCombo.getJSON(), nowCombo.getGroupType()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fail(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // Retry re-runs save() from the first check, so a new loading dialog appears. Cancel
        // leaves the screen open with the edits intact.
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
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        new MessageDialog(mContext, new MessageDialog.OnOkListener() {
            @Override
            public void ok() {
                // The result code is RESULT_CANCELED, so a caller can tell a save happened only
                // from the "successful" extra.
                Intent intent = new Intent();
                intent.putExtra("successful", true);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }, "保存成功", "子项 " + nowCombo.getName() + " 保存成功", "确认").show();
    }
}
