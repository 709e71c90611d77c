/*
 * Shows the choices for one set meal and submits the finished set. The menu index arrives in the
 * launching intent and is used to look up the Meal from the Menu singleton. That Meal's name
 * becomes the title, and its option groups are listed by ServiceMenuFragmentSetAdapter. Every
 * selection lives in the SetCart singleton, so this screen only re-reads the total price whenever
 * the adapter reports a change. The confirm view asks SetCart whether the set is complete, then
 * runs ReadyForSetInCartAsyncTask behind a progress dialog. The task's success callback closes the
 * dialog, shows a toast and finishes the screen.
 */
package com.calterex.braecowaiter.Controllers.Service.Menu;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnReadyForSetInCartAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.Menu;
import com.calterex.braecowaiter.Model.SetCart;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.ReadyForSetInCartAsyncTask;
import com.calterex.braecowaiter.UIs.TitleLayout;

public class ServiceMenuFragmentSet extends CalterexAppCompatActivity implements ServiceMenuFragmentSetAdapter.OnSubMealSelectedListener, TitleLayout.OnTitleActionListener {

    private TitleLayout title;
    private ListView listView;
    private ServiceMenuFragmentSetAdapter adapter;
    private TextView sum;
    private TextView sure;
    private String name;
    /**
     * Menu index from the intent, or -1 when the extra is absent. It picks the Meal here and is
     * handed to the async task.
     */
    private int position = -1;

    /**
     * Kept as a field so the task's success callback can dismiss it. It stays null until the
     * confirm view is first tapped.
     */
    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_menu_fragment_set);

        // This must run before the two Menu lookups below, because both depend on the index read
        // here.
        position = getIntent().getIntExtra("position", -1);
        name = ((Meal) (Menu.getInstance().get(position))).getCName();
        title = (TitleLayout) findView(R.id.title_layout);
        title.setTitle(name);
        title.setOnTitleActionListener(this);

        listView = (ListView) findView(R.id.list_view);

        // The adapter receives the same Meal, but its row count and row contents are read from
        // SetCart.
        adapter = new ServiceMenuFragmentSetAdapter((Meal) Menu.getInstance().get(position), this);
        listView.setAdapter(adapter);

        sum = (TextView) findView(R.id.sum);
        sure = (TextView) findView(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // readyForCreating returns null when the set may be created. Otherwise it returns
                // a message, which is shown as a toast and nothing is started.
                String warning = SetCart.getInstance().readyForCreating();
                if (warning == null) {
                    // The dialog cannot be dismissed by back or outside taps and shows
                    // indeterminate progress. Any of its buttons calls the task's static cancel,
                    // so no task reference needs to be kept here.
                    progressDialog = new MaterialDialog.Builder(ServiceMenuFragmentSet.this)
                            .title("载入中")
                            .content("正在加载，请稍后")
                            .cancelable(false)
                            .progress(true, 100)
                            .positiveText("取消")
                            .onAny(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    ReadyForSetInCartAsyncTask.cancel();
                                }
                            })
                            .show();
                    // THREAD_POOL_EXECUTOR lets the task run in parallel rather than queueing
                    // behind other AsyncTasks on the default serial executor.
                    new ReadyForSetInCartAsyncTask(mOnReadyForSetInCartAsyncTaskListener, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    CalterexWaiterUtils.showToast(warning);
                }
            }
        });
        // Shows the starting total before any sub-meal has been changed.
        sum.setText(SetCart.getInstance().getPrice());
    }

    @Override
    public void selected() {
        // Called by the adapter after every add or remove of a sub-meal, so the total always
        // matches SetCart.
        sum.setText(SetCart.getInstance().getPrice());
    }

    @Override
    public void clickTitleEdit() {
    }

    @Override
    public void clickTitleBack() {
        finish();
    }

    @Override
    public void doubleClickTitle() {
        listView.smoothScrollToPosition(0);
    }

    /**
     * Field initializer, so the listener exists before onCreate passes it to the task. On success
     * the dialog is closed if it was shown, the set name is toasted, and the screen finishes.
     */
    private OnReadyForSetInCartAsyncTaskListener mOnReadyForSetInCartAsyncTaskListener = new OnReadyForSetInCartAsyncTaskListener() {
        @Override
        public void success() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            CalterexWaiterUtils.showToast("已选择 " + name + " 套餐");
            finish();
        }
    };
}
