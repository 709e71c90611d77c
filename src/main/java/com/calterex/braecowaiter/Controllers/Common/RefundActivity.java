/*
 * Lists the meals of CalterexWaiterApplication.refundOrder that can be refunded and lets the
 * waiter choose a count for each and a reason, then sends the refund. Choices live in the
 * RefundAdapter: adapter.number holds one count per row, in the same order as meals, and the
 * adapter keeps the reason text. Each change to a count calls onMealSelect, which totals the
 * refund again. The title's edit action builds the refund JSON and runs SetOrderRefundAsyncTask.
 * Its listener closes the loading dialog and either finishes the screen or reports the failure.
 */
package com.calterex.braecowaiter.Controllers.Common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetOrderRefundAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.MealInOrder;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.SetOrderRefundAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.InputDetailDialog;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;
import com.calterex.braecowaiter.UIs.TitleLayout;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 退款: the refundable meals of CalterexWaiterApplication.refundOrder, how many of each to refund
 * and the reason. It ends with result 0 after a refund, so the caller fetches the order again, and
 * with RESULT_FIRST_USER when it is left without one.
 */
public class RefundActivity extends CalterexAppCompatActivity implements
        RefundAdapter.OnMealSelectListener,
        TitleLayout.OnTitleActionListener {

    /**
     * Only the refundable meals, in order form order. An index here is the same index in
     * adapter.number.
     */
    private ArrayList<MealInOrder> meals = new ArrayList<>();
    private RefundAdapter adapter;
    private TextView total;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        // This is the default result, so the caller sees RESULT_FIRST_USER on back or on any exit
        // without a refund. Only success replaces it.
        setResult(RESULT_FIRST_USER);

        for (MealInOrder meal : CalterexWaiterApplication.refundOrder.getMeals()) {
            if (meal.isAbleToRefund()) {
                meals.add(meal);
            }
        }
        total = (TextView) findView(R.id.total);
        adapter = new RefundAdapter(this, meals);
        ((ListView) findView(R.id.list_view)).setAdapter(adapter);
        // Fills the total once at start, before any count is chosen.
        onMealSelect();
    }

    @Override
    public void onMealSelect() {
        // Multiplies each row's count by its price and adds them up. For example, counts {2, 0}
        // with prices 12.5 and 8 give 25.0.
        double sum = 0;
        for (int i = 0; i < meals.size(); i++) {
            sum += adapter.number.get(i) * meals.get(i).getPrice();
        }
        total.setText("退款金额：" + CalterexWaiterUtils.getShortPriceWithRMB(sum));
    }

    @Override
    public void onClickRefundText() {
        // The reason may be 0 to 100 characters long. The dialog opens with the current reason, so
        // it can be edited rather than retyped.
        new InputDetailDialog(this, new InputDetailDialog.OnInputListener() {
            @Override
            public void ok(String text) {
                adapter.setRemarkText(text);
                adapter.notifyDataSetChanged();
            }
        }, "退款原因", "请输入退款原因", adapter.getRemarkText(), 0, 100).show();
    }

    @Override
    public void clickTitleBack() {
        finish();
    }

    @Override
    public void clickTitleEdit() {
        // Only rows with a count above zero go into the payload. Each row gives its own JSON for
        // that count.
        JSONArray refund = new JSONArray();
        for (int i = 0; i < meals.size(); i++) {
            if (adapter.number.get(i) > 0) {
                refund.put(meals.get(i).getRefundJson(adapter.number.get(i)));
            }
        }
        // Nothing is sent when no count was chosen.
        if (refund.length() == 0) {
            CalterexWaiterUtils.showToast("请选择需要退款的餐品");
            return;
        }
        // The dialog is kept in a field so the listener can dismiss it on any outcome.
        loadingDialog = new LoadingDialog(mContext, null, false, "退款中", "正在为客人退款……").showDialog();
        new SetOrderRefundAsyncTask(mOnSetOrderRefundAsyncTaskListener, CalterexWaiterApplication.refundOrder.getOrderId(),
                refund.toString(), adapter.getRemarkText()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void doubleClickTitle() {
    }

    private OnSetOrderRefundAsyncTaskListener mOnSetOrderRefundAsyncTaskListener = new OnSetOrderRefundAsyncTaskListener() {
        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Result 0 tells the caller a refund went through.
            setResult(0);
            finish();
        }

        @Override
        public void fail(String errmsg) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // The message is shown only while a context is still held.
            if (mContext != null) {
                CalterexWaiterUtils.showMessageDialog(mContext, "退款失败", errmsg, "知道了");
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (mContext != null) {
                // A 401 from the server leads here, and the waiter is sent back to login.
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };
}
