/*
 * Copies a list of meals into one category by posting a JSON object whose keys are the meal ids as
 * strings and whose values are all the target category id. The constructor builds that object
 * once, on the calling thread. doInBackground writes its UTF-8 text to the dish-copy URL and
 * returns the parsed reply, or null on IOException or JSONException. onPostExecute maps a null or
 * unreadable reply to fixed failure text, 440011 to signOut, success to success, and other
 * messages to fail verbatim.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetDishCopyCategoryAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.Meal;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDishCopyCategoryAsyncTask extends AsyncTask<String, Void, JSONObject> {

    public static final String URL_SET_DISH_COPY_CATEGORY = CalterexWaiterData.CALTEREX_PREFIX + "/Dish/Copy";

    private OnSetDishCopyCategoryAsyncTaskListener mListener;
    /**
     * Built in the constructor; meals with ids 5 and 7 and categoryId 2 give {"5":2,"7":2}.
     */
    private JSONObject mData;

    public SetDishCopyCategoryAsyncTask(OnSetDishCopyCategoryAsyncTaskListener Listener, ArrayList<Meal> meals, int categoryId) {
        super();

        mListener = Listener;

        mData = new JSONObject();
        // Duplicate meal ids collapse into one key because put overwrites, and an empty list sends
        // the empty object {}.
        for (int i = 0; i < meals.size(); i++)
            try {
                // The "" prefix turns the int id into the string key that JSONObject needs.
                mData.put("" + meals.get(i).getId(), categoryId);
            } catch (JSONException e) {
                // A put failure is only printed, and the loop goes on with the next meal.
                e.printStackTrace();
            }
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObject;

        try {
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_DISH_COPY_CATEGORY, true);
            DataOutputStream dataOutputStream = new DataOutputStream(connector.outputStream());
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Copy - Category: " + mData);
            // The whole object is sent as one UTF-8 body, and the stream is closed before connect
            // reads the reply.
            dataOutputStream.write(mData.toString().getBytes("UTF-8"));
            dataOutputStream.flush();
            dataOutputStream.close();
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
            if (mListener != null) mListener.fail("复制餐品失败（网络异常）");
        } else {
            try {
                String message = json.getString("message");

                if ("440011".equals(message)) {
                    // Returning here keeps signOut from being followed by a success or fail call.
                    if (mListener != null) mListener.signOut();
                    return;
                }

                if ("success".equals(message)) {
                    if (mListener != null) mListener.success();
                } else {
                    // Any message other than success is shown to the user unchanged.
                    if (mListener != null) mListener.fail(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Same fixed failure text as a missing reply, used when the message field can't be
                // read.
                if (mListener != null) mListener.fail("复制餐品失败（网络异常）");
            }
        }
    }

}
