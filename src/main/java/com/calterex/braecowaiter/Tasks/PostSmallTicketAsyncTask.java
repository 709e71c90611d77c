/*
 * Sends a print request for the statistic period currently selected in the Statistic singleton,
 * then reports success, sign-out or a failure text. The body is JSON with unit, year, month and
 * day, read on the background thread when doInBackground runs. There is no task id, so every
 * instance reports its result.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnPostSmallTicketAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.Statistic;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the shop to print the settlement ticket of the period the statistics show, sent the same
 * way as GetStatisticAsyncTask asks for it.
 */
public class PostSmallTicketAsyncTask extends AsyncTask<String, Void, JSONObject> {

    public static final String URL_POST_SMALL_TICKET = CalterexWaiterData.CALTEREX_PREFIX + "/Dinner/Manage/Statistic/Print";

    private OnPostSmallTicketAsyncTaskListener mListener;

    public PostSmallTicketAsyncTask(OnPostSmallTicketAsyncTaskListener listener) {
        this.mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObject = null;

        try {
            CalterexHttpUrlConnector httpUrlConnector = new CalterexHttpUrlConnector(URL_POST_SMALL_TICKET, true);
            JSONObject requestJSON = new JSONObject();
            // Values are read from Statistic at send time, so a period changed before the task
            // runs is the one printed; unit is the type's v field.
            requestJSON.put("unit", Statistic.getInstance().getStatisticType().v);
            requestJSON.put("year", Statistic.getInstance().getYear());
            requestJSON.put("month", Statistic.getInstance().getMonth());
            requestJSON.put("day", Statistic.getInstance().getDay());
            DataOutputStream outputStream = new DataOutputStream(httpUrlConnector.outputStream());
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Ticket: " + requestJSON.toString());
            // The body is written as UTF-8 and closed before connect(), which sends it and parses
            // the reply.
            outputStream.write(requestJSON.toString().getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();
            jsonObject = httpUrlConnector.connect();
        } catch (IOException | JSONException e) {
            // Any failure here, including a JSONException from put, leaves the result null and
            // shows the network-failure text.
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonObject == null ? "Null" : jsonObject.toString()));

        if (jsonObject == null) {
            if (mListener != null) mListener.fail("打印结算小票失败（网络异常）");
            return;
        }
        try {
            String message = jsonObject.getString("message");
            if ("440011".equals(message)) {
                if (mListener != null) mListener.signOut();
            } else if ("success".equals(message)) {
                if (mListener != null) mListener.success();
            } else {
                // The server message is wrapped into the text, so message "busy" gives
                // 打印结算小票失败（busy）.
                if (mListener != null) mListener.fail("打印结算小票失败（" + message + "）");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mListener != null) mListener.fail("打印结算小票失败（网络异常）");
        }
    }
}
