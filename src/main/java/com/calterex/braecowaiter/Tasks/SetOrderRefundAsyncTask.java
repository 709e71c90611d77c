/*
 * Asks the server to refund an order by posting name-value parameters to the refund endpoint for
 * that order id: the refund content, a reason, and the signed-in waiter's password hashed with
 * MD5. The request runs in doInBackground on a worker thread; onPostExecute maps the reply's
 * "message" to success, signOut, or fail with a text per server-side error. A null reply, a reply
 * without "message" and any unlisted message all become a network-error failure.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetOrderRefundAsyncTaskListener;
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

public class SetOrderRefundAsyncTask extends AsyncTask<String, Void, JSONObject> {

    public static final String URL_SET_ORDER_REFUND = CalterexWaiterData.CALTEREX_PREFIX + "/order/refund/";

    private OnSetOrderRefundAsyncTaskListener mListener;
    /**
     * Appended directly to the URL path, so order 305 posts to ".../order/refund/305".
     */
    private int mOrderId;
    /**
     * Sent unchanged as the "refund" parameter, with mReason sent as "description".
     */
    private String mContent;
    private String mReason;

    public SetOrderRefundAsyncTask(OnSetOrderRefundAsyncTaskListener listener, int orderId, String content, String reason) {
        mListener = listener;
        mOrderId = orderId;
        mContent = content;
        mReason = reason;
    }

    @Override
    protected JSONObject doInBackground(String... nonSense) {
        JSONObject jsonResult = null;
        try {
            // 建立POST请求
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_ORDER_REFUND + mOrderId, false);
            // 构造Name Value Pair
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("refund", mContent));
            params.add(new BasicNameValuePair("description", mReason));
            // The stored password is read from the Waiter singleton at run time and passed through
            // MD5 before it goes into the body.
            params.add(new BasicNameValuePair("password", CalterexWaiterUtils.getInstance().MD5(Waiter.getInstance().getPassword())));
            // 将Name Value Pair post出去
            DataOutputStream wr = new DataOutputStream(connector.outputStream());
            // 向服务器写数据
            String paramsString = CalterexWaiterUtils.getParams(params);
            // The log line includes the content and reason but leaves out the password parameter.
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Order Refund: refund=" + mContent + ", description=" + mReason);
            wr.write(paramsString.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            // 服务器返回数据
            jsonResult = connector.connect();

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // Null when an exception was caught above, which onPostExecute treats as a network error.
        return jsonResult;
    }

    @Override
    protected void onPostExecute(JSONObject jsonResult) {
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonResult == null ? "Null" : jsonResult.toString()));
        if (jsonResult == null) {
            // 网络错误
            if (mListener != null) mListener.fail("退款失败（网络异常）");
        } else {
            try {
                // A reply without "message" throws here and lands in the catch below as a network
                // failure.
                String message = jsonResult.getString("message");
                switch (message) {
                    case "success":
                        // 退款成功！
                        mListener.success();
                        break;
                    case "440011":
                        // 登录错误
                        mListener.signOut();
                        break;
                    case "Need to upload cert of wx pay":
                        // 未上传微信证书
                        mListener.fail("退款失败（需要上传微信证书）");
                        break;
                    case "Order not found":
                        // 订单不存在
                        mListener.fail("退款失败（订单不存在）");
                        break;
                    case "Invalid dish to refund":
                        // 订单存在不可退款的餐品
                        mListener.fail("退款失败（含有不可退款的餐品）");
                        break;
                    // Unlike the other cases this text has no refund-failed prefix; it reads only
                    // that the combo format is invalid.
                    case "Invalid combo":
                        mListener.fail("套餐格式不合法");
                        break;
                    // Any message not listed above is shown to the user as a network error.
                    default:
                        mListener.fail("退款失败（网络异常）");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // JSONException后网络错误
                if (mListener != null) mListener.fail("退款失败（网络异常）");
            }
        }
    }
}
