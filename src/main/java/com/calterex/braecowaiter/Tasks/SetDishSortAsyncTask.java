/*
 * Sends the current dish order to the server and reports the outcome to a listener. The
 * constructor reads the sorted id array from the MenuSortEditor singleton. doInBackground writes
 * that array as a UTF-8 JSON body through CalterexHttpUrlConnector and returns the parsed reply.
 * onPostExecute, which AsyncTask runs on the UI thread, maps the reply's "message" field to
 * signOut, success or fail.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetDishSortAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.MenuSortEditor;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetDishSortAsyncTask extends AsyncTask<String, Void, JSONObject> {
    public static final String URL_SET_DISH_SORT = CalterexWaiterData.CALTEREX_PREFIX + "/Dish/Sort";

    private OnSetDishSortAsyncTaskListener mListener;
    private JSONArray jsonArray;

    public SetDishSortAsyncTask(OnSetDishSortAsyncTaskListener listener){
        this.mListener = listener;
        // The id array is read here, on the thread that builds the task, rather than inside
        // doInBackground.
        this.jsonArray = MenuSortEditor.getInstance().getSortedId();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        // Any IOException or JSONException in this block leaves result null, and onPostExecute
        // reports a null result as a failure.
        try {
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_DISH_SORT, true);
            DataOutputStream dataOutputStream = new DataOutputStream(connector.outputStream());
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Dish - Sort: " + jsonArray.toString());
            dataOutputStream.write(jsonArray.toString().getBytes("UTF-8"));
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
        // A null result means the request failed in doInBackground. A reply with no "message"
        // string reaches the catch below and gets the same failure text.
        if(result == null){
            if(mListener != null) mListener.fail("餐品排序失败（网络异常）");
        }else{
            try {
                switch (result.getString("message")){
                    case "440011":
                        if(mListener != null) mListener.signOut();
                        break;
                    case "success":
                        if(mListener != null) mListener.success();
                        break;
                    // Any message other than "440011" or "success" gets this fixed failure text,
                    // and the server's own message is not passed on.
                    default:
                        if(mListener != null) mListener.fail("餐品排序失败（网络异常）");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(mListener != null) mListener.fail("餐品排序失败（网络异常）");
            }
        }
    }
}
