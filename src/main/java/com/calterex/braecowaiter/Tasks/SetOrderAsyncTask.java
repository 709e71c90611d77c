/*
 * Places an order for a table. It builds a JSON body from the table id and the content string
 * parsed as a JSON array, posts it, and on success hands the listener the order number and pay
 * type. There is no stale-task check, so every instance reports.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.PayType;
import com.calterex.braecowaiter.Interfaces.OnSetOrderAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Places a dine-in order for a table with the cart's content (Cart.getContentString()).
 */
public class SetOrderAsyncTask extends AsyncTask<String, Void, JSONObject> {

    public static final String URL_SET_ORDER = CalterexWaiterData.CALTEREX_PREFIX + "/Dinner/Waiter/Order/Add";

    private OnSetOrderAsyncTaskListener mListener;
    private int table;
    /**
     * Must be the text of a JSON array; anything else fails to parse in doInBackground and is
     * reported as a network failure.
     */
    private String content;

    public SetOrderAsyncTask(OnSetOrderAsyncTaskListener listener, int table, String content) {
        this.mListener = listener;
        this.table = table;
        this.content = content;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObject = null;

        try {
            CalterexHttpUrlConnector httpUrlConnector = new CalterexHttpUrlConnector(URL_SET_ORDER, true);
            JSONObject requestJSON = new JSONObject();
            requestJSON.put("table", table);
            // Parsing makes content a nested array in the body rather than a quoted string, so
            // table 7 with [{"id":3}] gives {"table":7,"content":[{"id":3}]}.
            requestJSON.put("content", new JSONArray(content));
            DataOutputStream outputStream = new DataOutputStream(httpUrlConnector.outputStream());
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Order: " + requestJSON.toString());
            outputStream.write(requestJSON.toString().getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();
            // connect() runs only after the stream is closed, so the whole body is sent first.
            jsonObject = httpUrlConnector.connect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonObject == null ? "Null" : jsonObject.toString()));

        if (jsonObject == null) {
            if (mListener != null) mListener.fail("下单失败（网络异常）");
            return;
        }
        try {
            String message = jsonObject.getString("message");
            if ("440011".equals(message)) {
                if (mListener != null) mListener.signOut();
            } else if ("success".equals(message)) {
                // out_trade_no is required: a success reply without it throws and reaches fail
                // with the network text. pay_type is optional, and when it is missing, optString
                // passes an empty string to PayType.value.
                if (mListener != null) mListener.success(jsonObject.getString("out_trade_no"), PayType.value(jsonObject.optString("pay_type")));
            } else {
                // The server message is wrapped into the text, so message "busy" becomes
                // 下单失败（busy）.
                if (mListener != null) mListener.fail("下单失败（" + message + "）");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mListener != null) mListener.fail("下单失败（网络异常）");
        }
    }
}
