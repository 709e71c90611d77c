/*
 * Requests one page of members and, on the main thread, appends the returned entries to
 * CalterexWaiterApplication.vips. It caps that list at the server's total and stores the total in
 * maxVips. The caller supplies taskId and owns the public TASK_ID, so whoever starts a new load
 * must set TASK_ID and pass the same value for the result to be applied. The page number goes in
 * form field "pn" and params[0] in "pc".
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnGetVipAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.Vip;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the shop's members: appends them to CalterexWaiterApplication.vips and sets
 * maxVips to the total. A task whose id is no longer TASK_ID reports nothing.
 */
public class GetVipAsyncTask extends AsyncTask<String, Void, JSONObject> {

    public static final String URL_GET_VIP = CalterexWaiterData.CALTEREX_PREFIX + "/Membership/Get";

    /**
     * Callers change this directly; a task applies its result only while its own taskId equals it.
     */
    public static int TASK_ID = 0;

    private OnGetVipAsyncTaskListener mListener;

    private int page;

    private int taskId;

    /**
     * page is sent as given; nothing here checks it against maxVips.
     */
    public GetVipAsyncTask(OnGetVipAsyncTaskListener listener, int page, int taskId) {
        this.mListener = listener;
        this.page = page;
        this.taskId = taskId;
    }

    //参数：pc
    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObject = null;

        try {
            CalterexHttpUrlConnector httpUrlConnector = new CalterexHttpUrlConnector(URL_GET_VIP, false);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("pn", page + ""));
            // execute() must be given at least one argument; with none, params[0] throws
            // ArrayIndexOutOfBoundsException in the background.
            nameValuePairs.add(new BasicNameValuePair("pc", params[0]));
            DataOutputStream outputStream = new DataOutputStream(httpUrlConnector.outputStream());
            String outputString = CalterexWaiterUtils.getParams(nameValuePairs);
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Vip: " + outputString);
            // The form string from getParams is written as UTF-8, and the stream is closed before
            // connect() reads the reply.
            outputStream.write(outputString.getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();
            jsonObject = httpUrlConnector.connect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // Results from an outdated load are dropped without logging or touching vips.
        if (taskId != TASK_ID) {
            return;
        }
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonObject == null ? "Null" : jsonObject.toString()));

        if (jsonObject == null) {
            if (mListener != null) mListener.fail("网络连接失败");
            return;
        }
        try {
            String message = jsonObject.getString("message");
            switch (message) {
                case "440011":
                    if (mListener != null) mListener.signOut();
                    break;
                case "success":
                    int maxVipNum = jsonObject.getInt("sum");
                    JSONArray vipArray = jsonObject.getJSONArray("members");
                    // The size check caps the shared list at sum: with sum 25, 20 members held and
                    // 10 returned, only 5 are added. Entries are appended and never replace
                    // earlier pages.
                    for (int i = 0; i < vipArray.length() && CalterexWaiterApplication.vips.size() < maxVipNum; i++) {
                        // An entry without "id_of_dinner" throws here; members added before it
                        // stay in the list, and the listener gets fail("网络连接失败").
                        CalterexWaiterApplication.vips.add(new Vip(vipArray.getJSONObject(i)));
                    }
                    CalterexWaiterApplication.maxVips = maxVipNum;
                    if (mListener != null) mListener.success();
                    break;
                default:
                    // Any other server message goes to fail() unchanged.
                    if (mListener != null) mListener.fail(message);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mListener != null) mListener.fail("网络连接失败");
        }
    }
}
