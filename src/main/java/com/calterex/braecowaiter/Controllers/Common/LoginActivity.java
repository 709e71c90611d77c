/*
 * Collects a user name and password and runs LoginAsyncTask in the background behind a loading
 * dialog, then acts on its callbacks. Success stores the session in Waiter and opens the main
 * screen; every other outcome closes the dialog and shows a message. A tip line explains a forced
 * sign-out.
 */
package com.calterex.braecowaiter.Controllers.Common;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.ForceToLoginType;
import com.calterex.braecowaiter.Interfaces.OnLoginAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.Waiter;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.LoginAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login screen. The extra REASON tells why the last session ended (a ForceToLoginType code).
 */
public class LoginActivity extends CalterexAppCompatActivity implements OnLoginAsyncTaskListener {

    public static final String REASON = "reason";

    private EditText userName, password;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        userName = (EditText) findView(R.id.user_name);
        password = (EditText) findView(R.id.password);
        // Fills in the user name that Waiter currently holds.
        userName.setText(Waiter.getInstance().getUserName());

        // Without the extra the reason is NONE; NONE, or any other unknown code, leaves the tip as
        // the layout has it.
        int reason = getIntent().getIntExtra(REASON, ForceToLoginType.NONE.v);
        TextView tip = (TextView) findView(R.id.tip);
        if (reason == ForceToLoginType.F_401.v) {
            tip.setText("登录已失效，请重新登录");
        } else if (reason == ForceToLoginType.F_DUPLICATE_USER.v) {
            tip.setText("您的账号已在其他设备登录，请重新登录");
        }

        findView(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The name is trimmed, but the password is sent exactly as typed.
        String name = userName.getText().toString().trim();
        String pass = password.getText().toString();
        if (name.isEmpty()) {
            CalterexWaiterUtils.showToast("请输入用户名");
            return;
        }
        if (pass.isEmpty()) {
            CalterexWaiterUtils.showToast("请输入密码");
            return;
        }
        // The dialog is shown before the task starts, so every callback has one to dismiss.
        loadingDialog = new LoadingDialog(mContext, null, false, "登录", "正在登录……").showDialog();
        // The thread pool lets the login run beside other AsyncTasks instead of waiting in the
        // default serial queue.
        new LoginAsyncTask(this, name, pass).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void success(String userName, String password, JSONObject reply) {
        // If mContext is null, the method returns and the reply is dropped.
        if (mContext == null) return;
        loadingDialog.dismiss();
        try {
            // A reply that Waiter cannot parse counts as a failed login.
            Waiter.getInstance().login(userName, password, reply);
        } catch (JSONException e) {
            e.printStackTrace();
            fail();
            return;
        }
        // Finishing here takes the login screen off the back stack.
        startActivity(new Intent(mContext, NewMainActivity.class));
        finish();
    }

    @Override
    public void fail() {
        showMessage("登录失败，请检查网络后重试");
    }

    @Override
    public void mustUpdate(String url) {
        showMessage("当前版本过旧，请下载新版本后再登录：" + url);
    }

    @Override
    public void userNotFound() {
        showMessage("用户不存在");
    }

    @Override
    public void wrongPassword() {
        showMessage("密码错误");
    }

    @Override
    public void notThisShop() {
        showMessage("您不是本餐厅的服务员");
    }

    /**
     * All failure callbacks end here, so each one closes the dialog the same way.
     */
    private void showMessage(String text) {
        if (mContext == null) return;
        loadingDialog.dismiss();
        CalterexWaiterUtils.showMessageDialog(mContext, "登录失败", text, "确定");
    }
}
