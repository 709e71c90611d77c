/*
 * Deletes several categories in one request to the remove endpoint. The body is a JSON array of
 * their ids, built once in the constructor. The same ids are also kept in a plain list, so the
 * success callback receives exactly the ids that were sent. Reply handling matches the single
 * delete: "440011" triggers signOut, "success" triggers success(ids), and any other message is
 * passed to fail unchanged.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetCategoryDeleteMultiAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.Category;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetCategoryDeleteMultiAsyncTask extends AsyncTask<String, Void, JSONObject> {
    public static final String URL_SET_CATEGORY_DELETE = CalterexWaiterData.CALTEREX_PREFIX + "/Category/Remove";

    private OnSetCategoryDeleteMultiAsyncTaskListener mListener;
    private JSONArray jsonArray;
    private ArrayList<Integer> ids;

    public SetCategoryDeleteMultiAsyncTask(OnSetCategoryDeleteMultiAsyncTaskListener listener, ArrayList<Category> categories) {
        mListener = listener;
        jsonArray = new JSONArray();
        ids = new ArrayList<>();
        // Ids are copied at construction, so later changes to the categories list do not affect
        // this request. An empty list sends "[]", and a success reply then passes back an empty
        // list.
        for(Category category : categories) {
            jsonArray.put(category.getId());
            ids.add(category.getId());
        }
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_CATEGORY_DELETE, true);

            DataOutputStream dataOutputStream = new DataOutputStream(connector.outputStream());
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Category - Remove: " + jsonArray.toString());
            // For example, categories with ids 3 and 5 send the body "[3,5]".
            dataOutputStream.write(jsonArray.toString().getBytes("UTF-8"));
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
                mListener.fail("删除品类失败（网络异常）");
        } else {
            try {
                String message = json.getString("message");
                if("440011".equals(message)) {
                    if(mListener != null)
                        mListener.signOut();
                }
                else if("success".equals(message)) {
                    if(mListener != null)
                        mListener.success(ids);
                }
                else {
                    if(mListener != null)
                        mListener.fail(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(mListener != null)
                    mListener.fail("删除品类失败（网络异常）");
            }
        }
    }
}
