/*
 * Asks the server to reprint one order on a given set of printers. The order id goes in the URL
 * and the printer list is written as a JSON array body. doInBackground returns the parsed reply,
 * or null on an I/O or JSON error. onPostExecute maps the reply's message to signOut, success, or
 * fail with a message string, and makes no staleness check.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnPostReprintAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostReprintAsyncTask extends AsyncTask<String, Void, JSONObject> {

    /**
     * The trailing slash lets the order id be appended directly: orderId 42 gives the prefix
     * followed by /order/reprint/42.
     */
    public static final String URL_POST_REPRINT = CalterexWaiterData.CALTEREX_PREFIX + "/order/reprint/";

    private OnPostReprintAsyncTaskListener mListener;

    private int orderId;

    /**
     * Must be non-null, because its toString() is written as the request body and a null array
     * would throw an exception that the catch does not cover.
     */
    private JSONArray printers;

    public PostReprintAsyncTask(OnPostReprintAsyncTaskListener listener, int orderId, JSONArray printers){
        this.mListener = listener;
        this.orderId = orderId;
        this.printers = printers;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObject = null;

        try {
            CalterexHttpUrlConnector httpUrlConnector = new CalterexHttpUrlConnector(URL_POST_REPRINT + orderId, true);
            DataOutputStream outputStream = new DataOutputStream(httpUrlConnector.outputStream());

            // String concatenation calls toString() on the array, so the log shows the same JSON
            // text that is sent.
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Reprint: " + printers);
            outputStream.write(printers.toString().getBytes("UTF-8"));
            outputStream.flush();

            outputStream.close();

            jsonObject = httpUrlConnector.connect();

        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonObject == null ? "Null" : jsonObject.toString()));

        if (jsonObject == null) {
            if (mListener != null) {
                mListener.fail("重新打印订单失败（网络异常）");
            }
        } else {
            try {
                String message = jsonObject.getString("message");
                switch (message) {
                    case "440011":
                        if(mListener != null){
                            mListener.signOut();
                        }
                        break;
                    // This case gets its own failure text, separate from the network one.
                    case "none printer":
                        if (mListener != null) {
                            mListener.fail("重新打印订单失败（没有匹配的小票机）");
                        }
                        break;
                    case "success":
                        if (mListener != null) {
                            mListener.success();
                        }
                        break;
                    // Unknown messages are passed through inside the failure text, so the user
                    // sees the server's own wording.
                    default:
                        if (mListener != null) {
                            mListener.fail("重新打印订单失败（" + message + "）");
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mListener != null) {
                    mListener.fail("重新打印订单失败（网络异常）");
                }
            }
        }

    }

}
