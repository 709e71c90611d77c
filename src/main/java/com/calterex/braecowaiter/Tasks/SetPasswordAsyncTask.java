/*
 * Changes the signed-in waiter's password by posting the current password, MD5-hashed, together
 * with the new one to the profile update endpoint. doInBackground sends the two name-value
 * parameters and reads a JSON reply; onPostExecute compares "message" with two known values.
 * "440011" leads to signOut, "success" to success, and anything else, a null reply or a reply
 * without "message" leads to a failure with the same network-error text.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetPasswordAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.Waiter;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordAsyncTask extends AsyncTask<String, Void, JSONObject> {

    public static final String URL_SET_PASSWORD = CalterexWaiterData.CALTEREX_PREFIX + "/User/Update/Profile";

    private OnSetPasswordAsyncTaskListener mListener;
    /**
     * Sent as "newpassword" exactly as passed in; only the current password is hashed in this
     * task.
     */
    private String newPassword;

    public SetPasswordAsyncTask(OnSetPasswordAsyncTaskListener listener, String newPassword) {
        mListener = listener;
        this.newPassword = newPassword;
    }

    @Override
    protected JSONObject doInBackground(String... nonsense) {
        JSONObject jsonResult = null;
        try {
            // 建立POST请求
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_PASSWORD, false);
            // 构造Name Value Pair
            List<NameValuePair> params = new ArrayList<>();
            // The current password is read from the Waiter singleton on the worker thread when the
            // task runs, then hashed with MD5 before it goes into the body.
            params.add(new BasicNameValuePair("password", CalterexWaiterUtils.getInstance().MD5(Waiter.getInstance().getPassword())));
            params.add(new BasicNameValuePair("newpassword", newPassword));
            // 将Name Value Pair post出去
            DataOutputStream wr = new DataOutputStream(connector.outputStream());
            // 向服务器写数据
            String paramsString = CalterexWaiterUtils.getParams(params);
            // Only the class name and a fixed tag are logged, so neither password value reaches
            // the log.
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Password");
            wr.write(paramsString.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            // 服务器返回数据
            jsonResult = connector.connect();

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // Null when an exception was caught above, which onPostExecute reports as a network
        // failure.
        return jsonResult;
    }

    @Override
    protected void onPostExecute(JSONObject jsonResult) {
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonResult == null ? "Null" : jsonResult.toString()));
        if (jsonResult == null) {
            // 网络错误
            if (mListener != null) mListener.fail("修改密码失败（网络异常）");
        } else {
            try {
                String message = jsonResult.getString("message");
                // Only these two exact strings are recognised; every other message falls through
                // to the generic failure below.
                if ("440011".equals(message)) {
                    // 登录错误
                    if (mListener != null) mListener.signOut();
                } else if ("success".equals(message)) {
                    // 修改成功
                    if (mListener != null) {
                        mListener.success();
                    }
                } else {
                    // 网络错误
                    if (mListener != null) mListener.fail("修改密码失败（网络异常）");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // JSONException后网络错误
                if (mListener != null) mListener.fail("修改密码失败（网络异常）");
            }
        }
    }
}
