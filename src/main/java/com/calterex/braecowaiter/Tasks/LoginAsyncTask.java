/*
 * Sends the user name and hashed password to the login endpoint and turns the server's reply into
 * one of several listener outcomes. doInBackground posts form parameters and returns the parsed
 * JSON, or null on an I/O or JSON error. onPostExecute runs on the UI thread and calls one
 * listener method per reply, or none when the listener is null. No staleness check is made, so
 * every login that starts reports back.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnLoginAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncTask extends AsyncTask<String, Void, JSONObject> {

    public static final String URL_LOGIN = CalterexWaiterData.CALTEREX_PREFIX + "/Dinner/Waiter/Login";

    private OnLoginAsyncTaskListener mListener;

    /**
     * Kept so the success callback can hand the plain credentials back to the caller; only
     * doInBackground sends the hashed form.
     */
    private String userName;
    private String password;

    public LoginAsyncTask(OnLoginAsyncTaskListener listener, String userName, String password) {
        this.mListener = listener;
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObject = null;

        try {
            CalterexHttpUrlConnector httpUrlConnector = new CalterexHttpUrlConnector(URL_LOGIN, false);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("username", userName));
            // The server receives the output of the MD5 helper, never the password as typed.
            nameValuePairs.add(new BasicNameValuePair("password", CalterexWaiterUtils.getInstance().MD5(password)));
            DataOutputStream outputStream = new DataOutputStream(httpUrlConnector.outputStream());
            String outputString = CalterexWaiterUtils.getParams(nameValuePairs);
            // The log line names only the user; unlike in the order task, the encoded body is not
            // logged.
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Login: " + userName);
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

        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonObject == null ? "Null" : jsonObject.toString()));

        if (jsonObject == null) {
            if (mListener != null) {
                mListener.fail();
            }
        } else {
            try {
                String message = jsonObject.getString("message");
                switch (message){
                    // success passes the original password, not the hash, along with the full
                    // reply for the caller to read.
                    case "success":
                        if (mListener != null) {
                            mListener.success(userName, password, jsonObject);
                        }
                        break;
                    // If the reply lacks "url", the JSONException is caught below and fail() is
                    // called instead.
                    case "Version too old":
                        if (mListener != null) {
                            mListener.mustUpdate(jsonObject.getString("url"));
                        }
                        break;
                    // A switch on a String compares with equals, so these messages must match the
                    // server's text exactly, including case and spacing.
                    case "Is not waiter of any dinner":
                        if (mListener != null) {
                            mListener.notThisShop();
                        }
                        break;
                    case "User not found":
                        if (mListener != null) {
                            mListener.userNotFound();
                        }
                        break;
                    case "Wrong password":
                        if (mListener != null) {
                            mListener.wrongPassword();
                        }
                        break;
                    // Any other message ends in fail() with no detail, the same as a null reply or
                    // a parse error.
                    default:
                        if (mListener != null) {
                            mListener.fail();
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
