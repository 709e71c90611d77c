/*
 * Asks the server to remove one activity by appending its id to the remove URL, then maps the JSON
 * reply to the listener's signOut, success or fail callback. doInBackground catches IO and JSON
 * errors and returns null, and onPostExecute reports that as a failure with a fixed message. Every
 * listener call is guarded, so a null listener makes the task run without reporting anything.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetActivityDeleteAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivityDeleteAsyncTask extends AsyncTask<String, Void, JSONObject> {
    public static final String URL_SET_ACTIVITY_DELETE = CalterexWaiterData.CALTEREX_PREFIX + "/Activity/Remove/";

    private OnSetActivityDeleteAsyncTaskListener mListener;
    private int id;

    public SetActivityDeleteAsyncTask(OnSetActivityDeleteAsyncTaskListener listener, int id) {
        mListener = listener;
        this.id = id;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            // The id goes straight into the path. For example, id 7 gives CALTEREX_PREFIX +
            // "/Activity/Remove/7". No request body is written before connect().
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_ACTIVITY_DELETE + id, true);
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
                mListener.fail("删除活动失败（网络异常）");
        } else {
            try {
                String message = json.getString("message");
                // Only "440011" leads to signOut and only "success" leads to success. Any other
                // message ends in the same fixed failure text. So does a reply with no "message"
                // key, because getString then throws.
                if("440011".equals(message)) {
                    if(mListener != null)
                        mListener.signOut();
                } else if("success".equals(message)){
                    if(mListener != null)
                        mListener.success();
                } else {
                    if(mListener != null)
                        mListener.fail("删除活动失败（网络异常）");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(mListener != null)
                    mListener.fail("删除活动失败（网络异常）");
            }
        }
    }
}
