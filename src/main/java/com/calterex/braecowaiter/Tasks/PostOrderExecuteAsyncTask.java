package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnPostOrderExecuteAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an execute request for one order in the background and reports the outcome to an
 * OnPostOrderExecuteAsyncTaskListener on the UI thread. doInBackground appends the order id to the
 * execute URL and returns the parsed JSON, or null when the connector throws. onPostExecute maps
 * the response's message field to signOut, success, or fail with a reason text. The server can
 * refuse an order that has not been accepted, was rejected, or was already executed, and each case
 * has its own text.
 */
public class PostOrderExecuteAsyncTask extends AsyncTask<String, Void, JSONObject> {

    /**
     * Ends in a slash so the order id becomes the last path segment.
     */
    public static final String URL_POST_ORDER_EXECUTE = CalterexWaiterData.CALTEREX_PREFIX + "/order/execute/";

    private OnPostOrderExecuteAsyncTaskListener mListener;

    private String orderId;

    /**
     * The listener may be null; every callback below is guarded.
     */
    public PostOrderExecuteAsyncTask(OnPostOrderExecuteAsyncTaskListener onPostOrderExecuteAsyncTaskListener, String orderId) {
        this.mListener = onPostOrderExecuteAsyncTaskListener;
        this.orderId = orderId;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // Stays null when the connector throws, and onPostExecute reports that as a network
        // failure.
        JSONObject jsonObject = null;
        try {
            // Exceptions are printed and swallowed here, so onPostExecute still runs with a null
            // result.
            CalterexHttpUrlConnector calterexHttpUrlConnector = new CalterexHttpUrlConnector(URL_POST_ORDER_EXECUTE + orderId, false);
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Execute: " + orderId);
            jsonObject = calterexHttpUrlConnector.connect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonObject == null ? "Null" : jsonObject.toString()));
        if (jsonObject == null) {
            if (mListener != null) {
                mListener.fail("出单制作失败（网络异常）");
            }
        } else {
            try {
                // getString throws when the field is missing; the catch below reports that like a
                // network failure.
                String message = jsonObject.getString("message");
                // The message 440011 leads to signOut rather than fail.
                if ("440011".equals(message)) {
                    if (mListener != null) {
                        mListener.signOut();
                    }
                } else if ("Invalid order".equals(message)) {
                    if (mListener != null) {
                        mListener.fail("出单制作失败（订单号不合法）");
                    }
                } else if ("Must accept takeaway order before execute".equals(message)) {
                    if (mListener != null) {
                        mListener.fail("出单制作失败（订单尚未确认接单）");
                    }
                } else if ("Takeaway order already rejected".equals(message)) {
                    if (mListener != null) {
                        mListener.fail("出单制作失败（订单已被拒单）");
                    }
                } else if ("Takeaway order already executed".equals(message)) {
                    if (mListener != null) {
                        mListener.fail("出单制作失败（订单已出单过）");
                    }
                } else if ("Order not found".equals(message)) {
                    if (mListener != null) {
                        mListener.fail("出单制作失败（订单不存在）");
                    }
                } else if ("success".equals(message)) {
                    if (mListener != null) {
                        mListener.success();
                    }
                } else {
                    // Any unrecognised message is passed through inside the failure text.
                    if (mListener != null) {
                        mListener.fail("出单制作失败（" + message + "）");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mListener != null) {
                    mListener.fail("出单制作失败（网络异常）");
                }
            }
        }
    }
}
