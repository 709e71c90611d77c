/*
 * Creates a dish in a category by posting either a single item (NormalInEdit) or a set (SetInEdit)
 * as JSON to the dish-add URL, with the category id in the path. Each constructor fills only one
 * of the two model fields, and both doInBackground and onPostExecute test normalInEdit for null to
 * decide which one is in use. The reply's message field is switched on: 440011 calls signOut, and
 * success passes the new id read from the reply to success. The two known server messages, and
 * every other outcome, become failure texts that carry a type label matching the model that was
 * sent.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetDishAddAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.NormalInEdit;
import com.calterex.braecowaiter.Model.SetInEdit;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDishAddAsyncTask extends AsyncTask<String, Void, JSONObject> {

    public static final String URL_SET_DISH_ADD = CalterexWaiterData.CALTEREX_PREFIX + "/Dish/Add/";

    private OnSetDishAddAsyncTaskListener mListener;
    private NormalInEdit normalInEdit;
    /**
     * Set only by the second constructor; normalInEdit then stays null, and that null is what
     * selects this model.
     */
    private SetInEdit setInEdit;
    /**
     * Appended to the URL, so categoryId 12 posts to .../Dish/Add/12.
     */
    private int categoryId;

    public SetDishAddAsyncTask(OnSetDishAddAsyncTaskListener Listener, NormalInEdit normalInEdit, int categoryId) {
        super();

        mListener = Listener;
        this.normalInEdit = normalInEdit;
        this.categoryId = categoryId;
    }

    public SetDishAddAsyncTask(OnSetDishAddAsyncTaskListener Listener, SetInEdit setInEdit, int categoryId) {
        super();

        mListener = Listener;
        this.setInEdit = setInEdit;
        this.categoryId = categoryId;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObject;

        try {
            // Uses the same null test on normalInEdit as onPostExecute, so the failure label there
            // always matches the model that was actually posted.
            JSONObject data = normalInEdit == null ? setInEdit.getJSON() : normalInEdit.getJSON();
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_DISH_ADD + categoryId, true);
            DataOutputStream dataOutputStream = new DataOutputStream(connector.outputStream());
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Add: " + data.toString());
            // The JSON text is encoded as UTF-8 and the stream is closed before connect, so the
            // server gets the full body before the reply is read.
            dataOutputStream.write(data.toString().getBytes("UTF-8"));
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
        // One of two fixed labels, prefixed into every failure text so the user can tell whether a
        // set or a single item failed.
        String type = normalInEdit == null ? "套餐" : "单品";
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (json == null ? "Null" : json.toString()));

        if (json == null) {
            if (mListener != null) mListener.fail("添加" + type + "失败（网络异常）");
        } else {
            try {
                String message = json.getString("message");

                switch (message) {
                    case "440011":
                        if (mListener != null) mListener.signOut();
                        break;
                    case "success":
                        // getInt throws JSONException if id is missing or not numeric; the catch
                        // below then reports the failure text instead of success.
                        if (mListener != null) mListener.success(json.getInt("id"));
                        break;
                    case "Category not found":
                        // Known server messages are turned into specific failure texts instead of
                        // being shown raw.
                        if (mListener != null) mListener.fail("添加" + type + "失败（品类不存在）");
                        break;
                    case "Conflict property name":
                        if (mListener != null) mListener.fail("添加" + type + "失败（属性名重复）");
                        break;
                    default:
                        // Unlike the other tasks here, unrecognised server messages are not passed
                        // through; they get the generic failure text.
                        if (mListener != null) mListener.fail("添加" + type + "失败（网络异常）");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Covers a reply with no message string as well as a success reply without a
                // usable id.
                if (mListener != null) mListener.fail("添加" + type + "失败（网络异常）");
            }
        }
    }

}
