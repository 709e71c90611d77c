/*
 * Uploads the full edited data of one dish or one set, chosen by which constructor built the task.
 * doInBackground takes the id and JSON from whichever of normalInEdit or setInEdit is non-null. It
 * posts that JSON to the update URL with the id appended and returns the parsed reply.
 * onPostExecute turns the reply's "message" into signOut, success, or a failure text that names
 * the kind of item.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetDishUpdateAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.NormalInEdit;
import com.calterex.braecowaiter.Model.SetInEdit;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDishUpdateAsyncTask extends AsyncTask<String, Void, JSONObject> {
    /**
     * Ends in a slash so the item id can be appended directly; for example, id 42 gives
     * ".../Dish/Update/All/42".
     */
    public static final String URL_SET_DISH_UPDATE = CalterexWaiterData.CALTEREX_PREFIX + "/Dish/Update/All/";

    private OnSetDishUpdateAsyncTaskListener mListener;
    /**
     * Each constructor fills one of these two fields and leaves the other null. The methods below
     * test normalInEdit for null to decide which object to use.
     */
    private NormalInEdit normalInEdit = null;
    private SetInEdit setInEdit = null;

    public SetDishUpdateAsyncTask(OnSetDishUpdateAsyncTaskListener listener, NormalInEdit dish){
        this.mListener = listener;
        normalInEdit = dish;
    }

    public SetDishUpdateAsyncTask(OnSetDishUpdateAsyncTaskListener listener, SetInEdit set){
        this.mListener = listener;
        setInEdit = set;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            // The id and the body come from the same object, so the URL and the payload always
            // describe the same item.
            int id = normalInEdit == null ? setInEdit.getId() : normalInEdit.getId();
            JSONObject jsonObject = normalInEdit == null ? setInEdit.getJSON() : normalInEdit.getJSON();
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_DISH_UPDATE + id, true);
            DataOutputStream dataOutputStream = new DataOutputStream(connector.outputStream());
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Update: " + jsonObject.toString());
            dataOutputStream.write(jsonObject.toString().getBytes("UTF-8"));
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
        // When normalInEdit is null the set label is chosen, otherwise the single-dish label. The
        // chosen label is built into every failure text below.
        String typeString = normalInEdit == null ? "套餐" : "单品";
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (result == null ? "Null" : result.toString()));
        if(result == null){
            if(mListener != null) mListener.fail("编辑" + typeString + "失败（网络异常）");
        }else{
            try {
                switch (result.getString("message")){
                    case "440011":
                        if(mListener != null) mListener.signOut();
                        break;
                    case "success":
                        if(mListener != null) mListener.success();
                        break;
                    // Two server messages get specific failure texts: a duplicated property name
                    // and a missing category. Any other unmatched message falls to the generic
                    // network-error text.
                    case "Conflict property name":
                        if(mListener != null) mListener.fail("编辑" + typeString + "失败（属性名重复）");
                        break;
                    case "Category not found":
                        if(mListener != null) mListener.fail("编辑" + typeString + "失败（品类不存在）");
                        break;
                    default:
                        if(mListener != null) mListener.fail("编辑" + typeString + "失败（网络异常）");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(mListener != null) mListener.fail("编辑" + typeString + "失败（网络异常）");
            }
        }
    }
}
