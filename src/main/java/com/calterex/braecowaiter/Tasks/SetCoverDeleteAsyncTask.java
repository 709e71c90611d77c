/*
 * Asks the server to remove one cover item by appending its int position to the cover-remove URL,
 * then reports the JSON reply through the listener. No request body is written: doInBackground
 * builds the connector and calls connect directly, yielding null on IOException or JSONException.
 * onPostExecute runs on the UI thread and sends a null or unparsable reply to fail with fixed
 * text. It sends message 440011 to signOut, success to success, and any other message to fail
 * verbatim.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetCoverDeleteAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCoverDeleteAsyncTask extends AsyncTask<String, Void, JSONObject> {

    public static final String URL_SET_COVER_DELETE = CalterexWaiterData.CALTEREX_PREFIX + "/Dinner/Cover/Remove/";

    private OnSetCoverDeleteAsyncTaskListener mListener;
    /**
     * Appended as decimal text to the URL path, so position 3 gives .../Dinner/Cover/Remove/3.
     */
    private int position;

    public SetCoverDeleteAsyncTask(OnSetCoverDeleteAsyncTaskListener Listener, int position) {
        super();

        mListener = Listener;
        this.position = position;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObject;

        try {
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_COVER_DELETE + position, true);
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Remove - Cover: " + position);
            // Only the connect result matters here; any IOException or JSONException it throws
            // becomes a null result below.
            jsonObject = connector.connect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (json == null ? "Null" : json.toString()));

        if (json == null) {
            if (mListener != null) mListener.fail("删除餐厅图片失败（网络异常）");
        } else {
            try {
                String message = json.getString("message");

                // The return stops a 440011 reply from also falling through to fail.
                if ("440011".equals(message)) {
                    if (mListener != null) mListener.signOut();
                    return;
                }

                if ("success".equals(message)) {
                    if (mListener != null) mListener.success();
                } else {
                    // Server text other than success is shown to the user as-is.
                    if (mListener != null) mListener.fail(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Same fixed text as the null case, used when the reply has no message string.
                if (mListener != null) mListener.fail("删除餐厅图片失败（网络异常）");
            }
        }
    }

}
