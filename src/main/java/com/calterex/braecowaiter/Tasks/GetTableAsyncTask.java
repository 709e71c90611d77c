/*
 * Fetches the shop's tables in the background. On the main thread it replaces
 * CalterexWaiterApplication.tables and tells the listener. A static counter lets only the newest
 * task report: each constructor takes the next number, and cancel() moves the counter past every
 * live task. A failure reaches the listener as a readable text.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnGetTableAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.Table;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the shop's tables into CalterexWaiterApplication.tables. A cancelled or older task reports
 * nothing.
 */
public class GetTableAsyncTask extends AsyncTask<String, Void, JSONObject> {

    public static final String URL_GET_TABLE = CalterexWaiterData.CALTEREX_PREFIX + "/Dinner/Table/Get";

    /**
     * Shared by all instances; only the task whose taskId still equals it applies its result.
     */
    private static int TASK_ID = 0;

    private int taskId;

    private OnGetTableAsyncTaskListener mListener;

    public GetTableAsyncTask(OnGetTableAsyncTaskListener listener) {
        this.mListener = listener;
        // If tasks A and B are created, A gets 1 and B gets 2; A's later result is dropped because
        // 1 != 2.
        this.taskId = ++TASK_ID;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObject = null;

        try {
            CalterexHttpUrlConnector httpUrlConnector = new CalterexHttpUrlConnector(URL_GET_TABLE, false);
            jsonObject = httpUrlConnector.connect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        if (taskId != TASK_ID) {
            return;
        }
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonObject == null ? "Null" : jsonObject.toString()));

        if (jsonObject == null) {
            // A null result covers both IO and parse errors from doInBackground, so both show the
            // network-failure text.
            if (mListener != null) mListener.fail("获取餐桌失败（网络异常）");
            return;
        }
        try {
            String message = jsonObject.getString("message");
            if ("440011".equals(message)) {
                if (mListener != null) mListener.signOut();
            } else if ("success".equals(message)) {
                JSONArray tablesJson = jsonObject.getJSONArray("tables");
                ArrayList<Table> tables = new ArrayList<>();
                for (int i = 0; i < tablesJson.length(); i++) {
                    tables.add(new Table(tablesJson.getJSONObject(i)));
                }
                // Set only after every entry has parsed; an entry missing "id" or "name" throws
                // first, leaving the old list and calling fail.
                CalterexWaiterApplication.tables = tables;
                if (mListener != null) mListener.success();
            } else {
                // The server message is wrapped into the text, so message "busy" becomes
                // 获取餐桌失败（busy）.
                if (mListener != null) mListener.fail("获取餐桌失败（" + message + "）");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mListener != null) mListener.fail("获取餐桌失败（网络异常）");
        }
    }

    public static void cancel() {
        TASK_ID = TASK_ID + 1;
    }
}
