/*
 * Renames one category. The id goes into the URL path and the new name goes in the body as a
 * single form pair. getParams turns that pair into text, which is written as UTF-8 and the stream
 * closed, and then connect() returns the parsed reply. On success the listener gets back the same
 * id it passed in, not a value read from the reply. A "Used name" reply produces a message that
 * quotes the rejected name. "440011" triggers signOut, and any other message, a null reply or a
 * parse error gives a fixed failure message.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnSetCategoryUpdateAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCategoryUpdateAsyncTask extends AsyncTask<String, Void, JSONObject> {
    public static final String URL_SET_CATEGORY_UPDATE = CalterexWaiterData.CALTEREX_PREFIX + "/Category/Update/Profile/";

    private OnSetCategoryUpdateAsyncTaskListener mListener;
    private int id;
    private String name;

    public SetCategoryUpdateAsyncTask(OnSetCategoryUpdateAsyncTaskListener listener, int id, String name) {
        mListener = listener;
        this.id = id;
        this.name = name;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            // For example, id 12 targets CALTEREX_PREFIX + "/Category/Update/Profile/12".
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_CATEGORY_UPDATE + id, false);
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("name", name));

            DataOutputStream dataOutputStream = new DataOutputStream(connector.outputStream());
            // The pairs are serialised by getParams. The logged text is exactly what is written
            // below.
            String inputData = CalterexWaiterUtils.getParams(list);
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Category - Update: " + inputData);
            dataOutputStream.write(inputData.getBytes("UTF-8"));
            dataOutputStream.flush();
            dataOutputStream.close();
            // Any IOException or JSONException while writing or connecting leaves result null,
            // which onPostExecute treats as a network failure.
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
                mListener.fail("修改品类失败（网络异常）");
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
                            mListener.success(id);
                        break;
                    case "Used name":
                        if(mListener != null)
                            mListener.fail("修改品类失败（品类名 " + name + " 与已有品类冲突）");
                        break;
                    default:
                        if(mListener != null)
                            mListener.fail("修改品类失败（网络异常）");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(mListener != null)
                    mListener.fail("修改品类失败（网络异常）");
            }
        }
    }
}
