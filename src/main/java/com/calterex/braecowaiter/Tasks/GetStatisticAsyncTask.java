/*
 * Requests statistics for the period held by the Statistic singleton and, on success, loads the
 * reply back into that singleton. The constructor takes a new id from the static counter, and
 * onPostExecute acts only if that id is still the counter's value. As a result the newest task
 * wins, and cancel() silences every task already running. The request is sent as a JSON body, and
 * the reply's message chooses signOut, empty, fail or success on the listener.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnGetStatisticAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.Statistic;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStatisticAsyncTask extends AsyncTask<String, Void, JSONObject> {

    public static final String URL_GET_STATISTIC = CalterexWaiterData.CALTEREX_PREFIX + "/Dinner/Manage/Statistic";

    /**
     * Incremented by every construction and by cancel(). For example, tasks A and B get ids 1 and
     * 2, so when A finishes, 1 ≠ 2 and its result is dropped.
     */
    private static int TASK_ID = 0;

    private OnGetStatisticAsyncTaskListener mListener;

    private int taskId;

    public GetStatisticAsyncTask(OnGetStatisticAsyncTaskListener listener) {
        this.mListener = listener;
        this.taskId = ++TASK_ID;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObject = null;

        try {
            CalterexHttpUrlConnector httpUrlConnector = new CalterexHttpUrlConnector(URL_GET_STATISTIC, true);

            // Unit, year, month and day are read when the background work runs, not at
            // construction, so changes made to the singleton in between are sent.
            JSONObject requestJSON = new JSONObject();
            try {
                requestJSON.put("unit", Statistic.getInstance().getStatisticType().v);
                requestJSON.put("year", Statistic.getInstance().getYear());
                requestJSON.put("month", Statistic.getInstance().getMonth());
                requestJSON.put("day", Statistic.getInstance().getDay());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DataOutputStream outputStream = new DataOutputStream(httpUrlConnector.outputStream());
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Statistic: " + requestJSON.toString());
            outputStream.write(requestJSON.toString().getBytes("UTF-8"));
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
        // Stale results are discarded without calling the listener.
        if (taskId == TASK_ID) {
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonObject == null ? "Null" : jsonObject.toString()));

            if (jsonObject == null) {
                if (mListener != null) {
                    mListener.fail("获取统计数据失败（网络异常）");
                }
            } else {
                try {
                    String message = jsonObject.getString("message");
                    switch (message) {
                        case "440011":
                            if(mListener != null){
                                mListener.signOut();
                            }
                            break;
                        // Both of these messages are reported through empty() rather than fail().
                        case "440000":
                        case "Invalid time to get statistic":
                            if (mListener != null) {
                                mListener.empty();
                            }
                            break;
                        // Every other message counts as success. The singleton is reset before
                        // success() so listeners read the new data; a reply without a "statistic"
                        // object throws and ends in fail().
                        default:
                            Statistic.getInstance().reset(jsonObject.getJSONObject("statistic"));
                            if (mListener != null) {
                                mListener.success();
                            }
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.fail("获取统计数据失败（网络异常）");
                    }

                }

            }
        }

    }

    /**
     * Moves the counter past every id already handed out, so no running task passes the check in
     * onPostExecute; the next new task gets a fresh matching id.
     */
    public static void cancel() {
        TASK_ID = TASK_ID + 1;
    }

}
