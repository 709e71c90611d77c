/*
 * Asks the server whether this client version is current and maps the answer to a listener call.
 * The request has no body, and doInBackground returns the parsed reply or null on an I/O or JSON
 * error. Unlike the counted tasks in this package, it makes no staleness check, so every result is
 * delivered.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnGetVersionAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVersionAsyncTask extends AsyncTask<String, Void, JSONObject> {

    public static final String URL_GET_VERSION = CalterexWaiterData.CALTEREX_PREFIX +"/Server/Check/Agent/Version";

    private OnGetVersionAsyncTaskListener mListener;

    public GetVersionAsyncTask(OnGetVersionAsyncTaskListener listener) {
        this.mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        JSONObject jsonObject = null;

        try {
            CalterexHttpUrlConnector httpUrlConnector = new CalterexHttpUrlConnector(URL_GET_VERSION, false);
            jsonObject = httpUrlConnector.connect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }


        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {

        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonObject == null ? "Null" : jsonObject.toString()));

        if (jsonObject == null) {
            if (mListener != null) {
                mListener.fail();
            }
        } else {
            try {
                // The decision uses the "result" key, not "message" as the other tasks here do; a
                // missing key throws and ends in fail().
                String result = jsonObject.getString("result");
                switch (result){
                    case "Already latest":
                        if (mListener != null) {
                            mListener.alreadyLatest();
                        }
                        break;
                    case "Version too old":
                        if (mListener != null) {
                            // Both update cases read a "url" key; if it is absent, the
                            // JSONException sends the flow to fail() instead.
                            mListener.mustUpdate(jsonObject.getString("url"));
                        }
                        break;
                    case "Version not latest":
                        if (mListener != null) {
                            mListener.canUpdate(jsonObject.getString("url"));
                        }
                        break;
                    // An unrecognized result string is handled like "Already latest" rather than
                    // as a failure.
                    default:
                        if (mListener != null) {
                            mListener.alreadyLatest();
                        }
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (mListener != null) {
                    mListener.fail();
                }


            }

        }

    }
}
