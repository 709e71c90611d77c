/*
 * Fetches the covers array from URL_GET_COVER and, on a "success" reply, passes it to
 * Waiter.getInstance().updatePictures, forwarding that method's result to the listener. Each task
 * carries an id and a GetCoverType fixed at construction. onPostExecute reports only when that id
 * still equals the public static IN_SHOP_TASK_ID or IN_ACTIVITY_TASK_ID for its type. Any other
 * result is dropped with no callback and no log line, so moving the static value retires older
 * tasks of that type. Otherwise the replies map to fail, signOut or success like the other tasks.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.GetCoverType;
import com.calterex.braecowaiter.Interfaces.OnGetCoverAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.Waiter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCoverAsyncTask extends AsyncTask<String, Void, JSONObject>{
    public static final String URL_GET_COVER = CalterexWaiterData.CALTEREX_PREFIX+"/Dinner/Cover/Get";
    /**
     * Mutable ids read when a reply arrives. Example: tasks built with ids 1 and 2 while this
     * field is later set to 2, so only task 2 calls the listener and task 1 returns silently.
     */
    public static int IN_SHOP_TASK_ID = 0;
    public static int IN_ACTIVITY_TASK_ID = 0;

    private OnGetCoverAsyncTaskListener mListener;
    private GetCoverType getCoverType;
    /**
     * This task's id, compared in onPostExecute against the static field that matches
     * getCoverType.
     */
    private int task;

    public GetCoverAsyncTask(OnGetCoverAsyncTaskListener listener, int task_id, GetCoverType type){
        mListener = listener;
        task = task_id;
        getCoverType = type;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject resultJson;
        try {
            // The false flag is forwarded to CalterexHttpUrlConnector unchanged; IO and JSON
            // errors both collapse to a null result.
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_GET_COVER, false);
            resultJson = connector.connect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            resultJson = null;
        }
        return resultJson;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // The staleness check comes before logging, so a dropped reply leaves no trace. A type
        // other than IN_SHOP or IN_ACTIVITY is dropped too.
        switch (getCoverType){
            case IN_SHOP:
                if (task != IN_SHOP_TASK_ID){
                    return;
                }
                break;
            case IN_ACTIVITY:
                if (task != IN_ACTIVITY_TASK_ID){
                    return;
                }
                break;
            default:
                return;
        }
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonObject == null ? "Null" : jsonObject.toString()));
        if (jsonObject == null) {
            if (mListener != null){
                mListener.fail("\u83b7\u53d6\u9910\u5385\u56fe\u7247\u5931\u8d25\uff08\u7f51\u7edc\u5f02\u5e38\uff09");
            }
        } else {
            try {
                String message = jsonObject.getString("message");
                if ("440011".equals(message)){
                    if (mListener != null){
                        mListener.signOut();
                    }
                } else if (!"success".equals(message)){
                    if (mListener != null){
                        mListener.fail("\u83b7\u53d6\u9910\u5385\u56fe\u7247\u5931\u8d25\uff08\u7f51\u7edc\u5f02\u5e38\uff09");
                    }
                } else {
                    // getJSONArray throws when "covers" is absent, which routes to the catch and
                    // reports fail instead of success.
                    mListener.success(Waiter.getInstance().updatePictures(jsonObject.getJSONArray("covers")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mListener != null){
                    mListener.fail("\u83b7\u53d6\u9910\u5385\u56fe\u7247\u5931\u8d25\uff08\u7f51\u7edc\u5f02\u5e38\uff09");
                }
            }
        }
    }
}
