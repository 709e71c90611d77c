/*
 * Deletes meals on the server: the constructor gathers their ids, doInBackground posts them as one
 * JSON array to the Dish/Remove address, and onPostExecute turns the reply into exactly one
 * listener call. A missing or unreadable reply gives fail("网络异常"), the message "440011" gives
 * signOut, "success" gives success, and any other message is passed to fail. A null listener hears
 * nothing.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetDishDeleteAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.Meal;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes the given meals in one request.
 */
public class SetDishDeleteAsyncTask extends AsyncTask<String, Void, JSONObject> {

    public static final String URL_SET_DISH_DELETE = CalterexWaiterData.CALTEREX_PREFIX + "/Dish/Remove";

    private OnSetDishDeleteAsyncTaskListener mListener;
    private JSONArray jsonArray;

    public SetDishDeleteAsyncTask(OnSetDishDeleteAsyncTaskListener Listener, ArrayList<Meal> meals) {
        super();

        mListener = Listener;
        // Only the ids are taken, on the caller's thread, so meals with ids 3 and 7 give [3,7],
        // and later changes to the list don't alter the request.
        jsonArray = new JSONArray();
        for (Meal m : meals)
            jsonArray.put(m.getId());
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObject;

        try {
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_DISH_DELETE, true);
            DataOutputStream dataOutputStream = new DataOutputStream(connector.outputStream());
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Delete: " + jsonArray.toString());
            // The body is sent and the stream closed before connect() is called; connect()'s
            // result becomes the task's result.
            dataOutputStream.write(jsonArray.toString().getBytes("UTF-8"));
            dataOutputStream.flush();
            dataOutputStream.close();
            jsonObject = connector.connect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Any I/O or JSON failure becomes null, which onPostExecute reports as a network
            // fault.
            jsonObject = null;
        }

        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (json == null ? "Null" : json.toString()));

        if (json == null) {
            if (mListener != null) mListener.fail("网络异常");
        } else {
            try {
                // A reply without a "message" key throws here and is reported like a network
                // fault.
                String message = json.getString("message");

                // The sign-out code is checked first and returns, so no fail call follows it.
                if ("440011".equals(message)) {
                    if (mListener != null) mListener.signOut();
                    return;
                }

                if ("success".equals(message)) {
                    if (mListener != null) mListener.success();
                } else {
                    if (mListener != null) mListener.fail(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mListener != null) mListener.fail("网络异常");
            }
        }
    }

}
