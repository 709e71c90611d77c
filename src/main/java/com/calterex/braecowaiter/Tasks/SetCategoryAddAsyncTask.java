/*
 * Creates a category by posting its name to the add endpoint, then hands the new id from the reply
 * to the listener. In the background, the name becomes a single form pair and getParams turns it
 * into text. That text is written as UTF-8 to the connector's output stream, the stream is closed,
 * and only then does connect() return the parsed reply. A null reply or a parse error becomes a
 * network-failure message. A "Used name" reply produces a message that quotes the rejected name.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetCategoryAddAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCategoryAddAsyncTask extends AsyncTask<String, Void, JSONObject> {
    public static final String URL_SET_CATEGORY_ADD = CalterexWaiterData.CALTEREX_PREFIX + "/Category/Add";

    private OnSetCategoryAddAsyncTaskListener mListener;
    private String name;

    public SetCategoryAddAsyncTask(OnSetCategoryAddAsyncTaskListener listener, String name) {
        mListener = listener;
        this.name = name;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_CATEGORY_ADD, false);
            List<NameValuePair> list = new ArrayList<>();
            // The body has exactly one pair, keyed "name". The name is used as given, with no
            // trimming or empty check here.
            list.add(new BasicNameValuePair("name", name));

            DataOutputStream dataOutputStream = new DataOutputStream(connector.outputStream());
            String inputData = CalterexWaiterUtils.getParams(list);
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Category - Add: " + inputData);
            // The explicit UTF-8 keeps non-ASCII names, such as Chinese text, from depending on
            // the platform's default charset.
            dataOutputStream.write(inputData.getBytes("UTF-8"));
            dataOutputStream.flush();
            dataOutputStream.close();
            // connect() comes only after the body has been written, flushed and closed. Any
            // IOException or JSONException from these steps leaves result null.
            result = connector.connect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (json == null ? "Null" : json.toString()));

        if(json == null) {
            if(mListener != null)
                mListener.fail("新建品类失败（网络异常）");
        } else {
            try {
                String message = json.getString("message");
                switch (message) {
                    case "440011":
                        if(mListener != null)
                            mListener.signOut();
                        break;
                    case "success":
                        if(mListener != null)
                            mListener.success(json.getInt("id"));
                        break;
                    case "Used name":
                        if(mListener != null)
                            mListener.fail("新建品类失败（品类名 " + name + " 与已有品类冲突）");
                        break;
                    default:
                        if(mListener != null)
                            mListener.fail("新建品类失败（网络异常）");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(mListener != null)
                    mListener.fail("新建品类失败（网络异常）");
            }
        }
    }
}
