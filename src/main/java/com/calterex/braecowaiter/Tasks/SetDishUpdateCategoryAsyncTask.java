/*
 * Moves a batch of dishes into one category in a single request. The constructor builds a JSON
 * object that maps each dish id, as a string key, to the new category id. doInBackground posts
 * that object and returns the parsed reply. onPostExecute then reports signOut, success or failure
 * to the listener.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetDishUpdateCategoryAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.Meal;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDishUpdateCategoryAsyncTask extends AsyncTask<String, Void, JSONObject> {
    public static final String URL_SET_DISH_UPDATE_CATEGORY = CalterexWaiterData.CALTEREX_PREFIX + "/Dish/Update/Category";

    private OnSetDishUpdateCategoryAsyncTaskListener mListener;
    private JSONObject mData;

    public SetDishUpdateCategoryAsyncTask(OnSetDishUpdateCategoryAsyncTaskListener listener, ArrayList<Meal> dishes, int newCategoryId){
        this.mListener = listener;
        this.mData = new JSONObject();
        // For example, dishes with ids 3 and 7 moved to category 5 give {"3":5,"7":5}. A repeated
        // id just overwrites its own key, and an empty list sends {}.
        for(int i=0;i<dishes.size();i++){
            try {
                // The empty-string prefix turns the int id into a String key, because JSONObject
                // keys are strings.
                this.mData.put("" + dishes.get(i).getId(), newCategoryId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_DISH_UPDATE_CATEGORY, true);
            DataOutputStream dataOutputStream = new DataOutputStream(connector.outputStream());
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Update - Category: " + mData);
            dataOutputStream.write(mData.toString().getBytes("UTF-8"));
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
            if(mListener != null) mListener.fail("移动餐品失败（网络异常）");
        }else{
            try {
                String errorString = result.getString("message");
                if("440011".equals(errorString)){
                    if(mListener != null) mListener.signOut();
                }else if("success".equals(errorString)){
                    if(mListener != null) mListener.success();
                }else{
                    // Unlike the fixed texts used elsewhere, any unrecognised server message is
                    // passed to the listener exactly as received.
                    if(mListener != null) mListener.fail(errorString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Reached when the reply has no "message" string; the generic network-error text
                // is used.
                if(mListener != null) mListener.fail("移动餐品失败（网络异常）");
            }
        }
    }
}
