/*
 * Posts a caller-supplied string to the dish top-update endpoint and reports the server's answer
 * to a listener. The body is sent exactly as given, UTF-8 encoded, and no JSON is built or checked
 * on this side. onPostExecute maps the reply's "message" to signOut, success or fail.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetDishUpdateTopAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDishUpdateTopAsyncTask extends AsyncTask<String, Void, JSONObject> {
    public static final String URL_SET_DISH_UPDATE_TOP = CalterexWaiterData.CALTEREX_PREFIX + "/Dish/Update/Top";

    private OnSetDishUpdateTopAsyncTaskListener mListener;
    /**
     * An already-serialized request body whose format is up to the caller.
     */
    private String mData;

    public SetDishUpdateTopAsyncTask(OnSetDishUpdateTopAsyncTaskListener listener, String data){
        this.mListener = listener;
        this.mData = data;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_DISH_UPDATE_TOP, true);
            DataOutputStream dataOutputStream = new DataOutputStream(connector.outputStream());
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Update - Top: " + mData);
            // mData must be non-null here, because the task neither builds nor checks it.
            dataOutputStream.write(mData.getBytes("UTF-8"));
            dataOutputStream.flush();
            dataOutputStream.close();
            result = connector.connect();
        } catch (IOException |JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (result == null ? "Null" : result.toString()));
        if(result == null){
            // A null result covers both the I/O and the JSON failures caught in doInBackground.
            // Both show only the generic network-error text.
            if(mListener != null) mListener.fail("网络异常");
        }else{
            try {
                String errorString = result.getString("message");
                if("440011".equals(errorString)){
                    if(mListener != null) mListener.signOut();
                }else if("success".equals(errorString)){
                    if(mListener != null) mListener.success();
                }else{
                    // Other server messages are forwarded unchanged as the failure text.
                    if(mListener != null) mListener.fail(errorString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(mListener != null) mListener.fail("网络异常");
            }
        }
    }
}
