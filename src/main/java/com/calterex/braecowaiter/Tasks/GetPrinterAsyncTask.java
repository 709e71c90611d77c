/*
 * Fetches the shop's printer list in the background. On the main thread it replaces
 * CalterexWaiterApplication.printers and tells the listener. A static counter lets only the newest
 * task report: each constructor takes the next number, and cancel() moves the counter past every
 * live task. Replies lead to signOut for message 440011, to success, or to fail.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnGetPrinterAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.Printer;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the shop's printers into CalterexWaiterApplication.printers. A cancelled or older task
 * reports nothing.
 */
public class GetPrinterAsyncTask extends AsyncTask<String, Void, JSONObject> {

    public static final String URL_GET_PRINTER = CalterexWaiterData.CALTEREX_PREFIX + "/Dinner/Printer/Get";

    /**
     * Shared by all instances; the last task created holds the current value until cancel() bumps
     * it.
     */
    private static int TASK_ID = 0;

    private int taskId;

    private OnGetPrinterAsyncTaskListener mListener;

    public GetPrinterAsyncTask(OnGetPrinterAsyncTaskListener listener) {
        this.mListener = listener;
        // If tasks A and B are created, A gets 1 and B gets 2; when A finishes, 1 != 2, so A is
        // ignored.
        this.taskId = ++TASK_ID;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObject = null;

        try {
            CalterexHttpUrlConnector httpUrlConnector = new CalterexHttpUrlConnector(URL_GET_PRINTER, false);
            jsonObject = httpUrlConnector.connect();
        } catch (IOException | JSONException e) {
            // A network or parse failure leaves the result null, which onPostExecute reports as
            // fail().
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // Stale results are dropped before logging, so they neither touch printers nor call the
        // listener.
        if (taskId != TASK_ID) {
            return;
        }
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonObject == null ? "Null" : jsonObject.toString()));

        if (jsonObject == null) {
            if (mListener != null) mListener.fail();
            return;
        }
        try {
            String message = jsonObject.getString("message");
            if ("440011".equals(message)) {
                if (mListener != null) mListener.signOut();
            } else if ("success".equals(message)) {
                JSONArray printersJson = jsonObject.getJSONArray("printers");
                ArrayList<Printer> printers = new ArrayList<>();
                for (int i = 0; i < printersJson.length(); i++) {
                    // An entry without "id" throws and jumps to the catch, so no list is stored
                    // and fail() is called.
                    printers.add(new Printer(printersJson.getJSONObject(i)));
                }
                // The list is replaced only after every entry has parsed, so a bad reply leaves
                // the previous list in place.
                CalterexWaiterApplication.printers = printers;
                if (mListener != null) mListener.success();
            } else {
                if (mListener != null) mListener.fail();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mListener != null) mListener.fail();
        }
    }

    public static void cancel() {
        TASK_ID = TASK_ID + 1;
    }
}
