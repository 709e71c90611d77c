/*
 * Enables a batch of meals by posting a JSON array of their ids to the dish able-update URL, whose
 * last path segment is 1 where the disable task uses 0. The constructor collects the ids in list
 * order. doInBackground writes the array as UTF-8 and returns the connector's parsed reply, or
 * null on IOException or JSONException. onPostExecute, on the UI thread, calls signOut for message
 * 440011, success for success, fail with the raw message for other replies, and fail with fixed
 * text when there is no reply or no message.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetDishEnableAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.Meal;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetDishEnableAsyncTask extends AsyncTask<String, Void, JSONObject> {

    public static final String URL_SET_DISH_ENABLE = CalterexWaiterData.CALTEREX_PREFIX + "/Dish/Update/Able/1";

    private OnSetDishEnableAsyncTaskListener mListener;
    /**
     * Ids in list order; meals 4 and 9 give [4,9], duplicates are kept, and an empty list sends
     * [].
     */
    private JSONArray jsonArray;

    public SetDishEnableAsyncTask(OnSetDishEnableAsyncTaskListener Listener, ArrayList<Meal> meals) {
        super();

        mListener = Listener;
        jsonArray = new JSONArray();
        for (Meal meal : meals)
            jsonArray.put(meal.getId());
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObject;

        try {
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_DISH_ENABLE, true);
            DataOutputStream dataOutputStream = new DataOutputStream(connector.outputStream());
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Enable: " + jsonArray.toString());
            // The array is written as UTF-8 and the stream closed before connect, so the full body
            // is sent before the reply is read.
            dataOutputStream.write(jsonArray.toString().getBytes("UTF-8"));
            dataOutputStream.flush();
            dataOutputStream.close();
            jsonObject = connector.connect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Null tells onPostExecute that the request or the reply parsing failed.
            jsonObject = null;
        }

        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (json == null ? "Null" : json.toString()));

        if (json == null) {
            // Fixed failure text, shared with the catch below for a reply with no message string.
            if (mListener != null) mListener.fail("网络异常");
        } else {
            try {
                String message = json.getString("message");

                if ("440011".equals(message)) {
                    // The return makes 440011 end the handling after signOut, skipping success and
                    // fail.
                    if (mListener != null) mListener.signOut();
                    return;
                }

                if ("success".equals(message)) {
                    if (mListener != null) mListener.success();
                } else {
                    // Server text other than success is passed to the listener unchanged.
                    if (mListener != null) mListener.fail(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mListener != null) mListener.fail("网络异常");
            }
        }
    }

}
