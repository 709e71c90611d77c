/*
 * Reads the static shared list CalterexWaiterApplication.sortCategories on the background thread
 * when doInBackground runs, not when the task is created. The list must therefore already hold the
 * intended order by then, and changes made before that moment are what get sent. The reply is
 * mapped to signOut, a no-argument success, or a fixed failure message. A failure is also reported
 * when the connection yields null or the reply cannot be parsed.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetCategorySortAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the category order by posting the ids from CalterexWaiterApplication.sortCategories in list
 * order.
 */
public class SetCategorySortAsyncTask extends AsyncTask<String, Void, JSONObject> {
    public static final String URL_SET_CATEGORY_SORT = CalterexWaiterData.CALTEREX_PREFIX + "/Category/Sort";

    private OnSetCategorySortAsyncTaskListener mListener;

    public SetCategorySortAsyncTask(OnSetCategorySortAsyncTaskListener listener) {
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_CATEGORY_SORT, true);

            JSONArray jsonArray = new JSONArray();
            // The list index becomes the array position. For example, categories with ids 4, 2 and
            // 9 in that order send "[4,2,9]". An empty list sends "[]".
            for(int i = 0; i < CalterexWaiterApplication.sortCategories.size(); ++i) {
                jsonArray.put(CalterexWaiterApplication.sortCategories.get(i).getId());
            }
            DataOutputStream dataOutputStream = new DataOutputStream(connector.outputStream());
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Category - Sort: " + jsonArray.toString());
            dataOutputStream.write(jsonArray.toString().getBytes("UTF-8"));
            dataOutputStream.flush();
            dataOutputStream.close();
            // The body is written and the stream closed before connect() returns the parsed reply.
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
                mListener.fail("品类排序失败（网络异常）");
        } else {
            try {
                String message = json.getString("message");
                // message is never null here, because getString throws instead of returning null
                // when the key is missing. That case lands in the catch below.
                switch (message) {
                    case "440011":
                        if(mListener != null)
                            mListener.signOut();
                        break;
                    case "success":
                        if(mListener != null)
                            mListener.success();
                        break;
                    // Any message other than the two known ones is reported as a network failure.
                    // The server's own text is not shown.
                    default:
                        if(mListener != null)
                            mListener.fail("品类排序失败（网络异常）");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(mListener != null)
                    mListener.fail("品类排序失败（网络异常）");
            }
        }
    }
}
