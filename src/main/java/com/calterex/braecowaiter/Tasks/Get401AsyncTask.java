/*
 * Runs CalterexWaiterUtils.get401Json() off the main thread and turns its reply into at most one
 * listener callback on the main thread. A null reply, a missing "message" field, or any message
 * other than "success" or "440011" leads to fail. "440011" leads to signOut, and "success" leads
 * to success. Each callback is skipped when the listener is null.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnGet401AsyncTaskListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Get401AsyncTask extends AsyncTask<String, Void, JSONObject>{
    private OnGet401AsyncTaskListener mListener;

    public Get401AsyncTask(OnGet401AsyncTaskListener listener){
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return CalterexWaiterUtils.get401Json();
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonObject == null ? "Null" : jsonObject.toString()));
        if (jsonObject == null){
            if (mListener != null){
                mListener.fail("\u83b7\u53d6401\u5931\u8d25\uff08\u7f51\u7edc\u5f02\u5e38\uff09");
            }
        } else {
            try {
                // getString throws JSONException when "message" is absent, which lands in the
                // catch and reports fail, the same as a null reply.
                String message = jsonObject.getString("message");
                // "440011" is tested before "success", so it takes the signOut path instead of
                // falling into fail.
                if ("440011".equals(message)){
                    if (mListener != null){
                        mListener.signOut();
                    }
                } else if (!"success".equals(message)){
                    if (mListener != null){
                        mListener.fail("\u83b7\u53d6401\u5931\u8d25\uff08\u7f51\u7edc\u5f02\u5e38\uff09");
                    }
                } else {
                    if (mListener != null){
                        mListener.success();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mListener != null){
                    mListener.fail("\u83b7\u53d6401\u5931\u8d25\uff08\u7f51\u7edc\u5f02\u5e38\uff09");
                }
            }
        }
    }
}
