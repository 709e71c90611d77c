/*
 * Sends a caller-supplied string as the UTF-8 request body to the category update-top endpoint on
 * a background thread, then reports the JSON reply to the listener on the UI thread.
 * doInBackground writes mData through the connector's output stream before calling connect, and
 * turns any IOException or JSONException into a null result. onPostExecute treats null as a
 * network failure and otherwise decides by the reply's message field: 440011 leads to signOut,
 * success or Already at top leads to success, and any other text is passed to fail unchanged.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetCategoryUpdateTopAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCategoryUpdateTopAsyncTask extends AsyncTask<String, Void, JSONObject> {

    public static final String URL_SET_CATEGORY_UPDATE_TOP = CalterexWaiterData.CALTEREX_PREFIX + "/Category/Update/Top";

    private OnSetCategoryUpdateTopAsyncTaskListener mListener;
    /**
     * Raw request body, written verbatim; it must be non-null because doInBackground calls
     * getBytes on it.
     */
    private String mData;

    public SetCategoryUpdateTopAsyncTask(OnSetCategoryUpdateTopAsyncTaskListener Listener, String data) {
        super();

        mListener = Listener;
        mData = data;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObject;

        try {
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_CATEGORY_UPDATE_TOP, true);
            DataOutputStream dataOutputStream = new DataOutputStream(connector.outputStream());
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Category - Update - Top: " + mData);
            // The whole body is written, flushed and the stream closed before connect, so the
            // server has the complete request before the reply is read.
            dataOutputStream.write(mData.getBytes("UTF-8"));
            dataOutputStream.flush();
            dataOutputStream.close();
            jsonObject = connector.connect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Null carries any I/O or parse failure over to onPostExecute.
            jsonObject = null;
        }

        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (json == null ? "Null" : json.toString()));

        if (json == null) {
            if (mListener != null) mListener.fail("置顶失败（网络异常）");
        } else {
            try {
                String message = json.getString("message");

                // The 440011 code is checked first, and the return keeps the call from also
                // reaching the success or fail branch.
                if ("440011".equals(message)) {
                    if (mListener != null) mListener.signOut();
                    return;
                }

                // Already at top counts as success, so asking again for a category that is already
                // first still reports success.
                if ("success".equals(message) || "Already at top".equals(message)) {
                    if (mListener != null) mListener.success();
                } else {
                    if (mListener != null) mListener.fail(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply without a readable message string gets the same fixed failure text as a
                // missing reply.
                if (mListener != null) mListener.fail("置顶失败（网络异常）");
            }
        }
    }

}
