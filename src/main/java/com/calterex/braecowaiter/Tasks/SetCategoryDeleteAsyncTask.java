/*
 * Removes categories by sending a caller-supplied string as the request body to the category
 * remove endpoint. Unlike the add and update tasks, this one builds no body: mData is written as
 * UTF-8 exactly as given, so the caller must already have formatted it the way the server expects.
 * A reply of "440011" triggers signOut and "success" triggers success. Any other server message
 * goes to fail word for word.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetCategoryDeleteAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCategoryDeleteAsyncTask extends AsyncTask<String, Void, JSONObject> {
    public static final String URL_SET_CATEGORY_DELETE = CalterexWaiterData.CALTEREX_PREFIX + "/Category/Remove";

    private OnSetCategoryDeleteAsyncTaskListener mListener;
    private String mData;

    public SetCategoryDeleteAsyncTask(OnSetCategoryDeleteAsyncTaskListener listener, String data) {
        mListener = listener;
        // mData must be non-null. A null would throw NullPointerException at getBytes, which the
        // catch in doInBackground does not handle.
        mData = data;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_CATEGORY_DELETE, true);

            DataOutputStream dataOutputStream = new DataOutputStream(connector.outputStream());
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Category - Remove: " + mData);
            // Bytes are written as they are, and the log line above shows the same text that is
            // sent.
            dataOutputStream.write(mData.getBytes("UTF-8"));
            dataOutputStream.flush();
            dataOutputStream.close();
            result = connector.connect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (json == null ? "Null" : json.toString()));

        if(json == null) {
            if(mListener != null)
                mListener.fail("删除失败（网络异常）");
        } else {
            try {
                String message = json.getString("message");
                if("440011".equals(message)) {
                    if(mListener != null)
                        mListener.signOut();
                }
                else if("success".equals(message)) {
                    if(mListener != null)
                        mListener.success();
                }
                else {
                    if(mListener != null)
                        mListener.fail(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(mListener != null)
                    mListener.fail("删除失败（网络异常）");
            }
        }
    }
}
