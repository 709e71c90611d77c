/*
 * Fetches one order by appending its numeric id to URL_GET_ONE_ORDER and turns the reply into one
 * listener callback on the main thread. A "success" reply yields an Order built from the first
 * element of the "order" array, or null when that key is absent. "440011" leads to signOut, while
 * a null reply, any other message or a JSON parse error leads to fail, skipped when the listener
 * is null.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnGetOneOrderAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.Order;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOneOrderAsyncTask extends AsyncTask<String, Void, JSONObject> {
    public static final String URL_GET_ONE_ORDER = CalterexWaiterData.CALTEREX_PREFIX+"/Dinner/Manage/Orders/";

    private OnGetOneOrderAsyncTaskListener mListener;
    /**
     * Appended to the URL as decimal text; id 42 requests URL_GET_ONE_ORDER followed by 42.
     */
    private int id;

    public GetOneOrderAsyncTask(OnGetOneOrderAsyncTaskListener listener, int order_id){
        mListener = listener;
        id = order_id;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject resultJson;
        try {
            // The false flag is forwarded unchanged; IO or JSON errors make the result null,
            // reported as fail.
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_GET_ONE_ORDER + id, false);
            resultJson = connector.connect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            resultJson = null;
        }
        return resultJson;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonObject == null ? "Null" : jsonObject.toString()));
        if (jsonObject == null) {
            if (mListener != null){
                mListener.fail("\u66f4\u65b0\u8ba2\u5355\u5931\u8d25\uff08\u7f51\u7edc\u5f02\u5e38\uff09");
            }
        } else {
            try {
                // A missing "message" field throws and reports fail through the catch.
                String message = jsonObject.getString("message");
                if ("440011".equals(message)){
                    if (mListener != null){
                        mListener.signOut();
                    }
                } else if (!"success".equals(message)){
                    if (mListener != null){
                        mListener.fail("\u66f4\u65b0\u8ba2\u5355\u5931\u8d25\uff08\u7f51\u7edc\u5f02\u5e38\uff09");
                    }
                } else {
                    // Only index 0 of "order" is read, so an empty array throws JSONException and
                    // reports fail. A missing key instead reports success with null, so listeners
                    // have to handle a null order.
                    if (jsonObject.has("order")){
                        mListener.success(new Order(jsonObject.getJSONArray("order").getJSONObject(0)));
                    } else {
                        mListener.success(null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mListener != null){
                    mListener.fail("\u66f4\u65b0\u8ba2\u5355\u5931\u8d25\uff08\u7f51\u7edc\u5f02\u5e38\uff09");
                }
            }
        }
    }
}
