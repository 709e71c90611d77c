/*
 * Loads the membership level rules from the server into the VipLadder singleton. Each new task
 * takes an id from the static counter, and onPostExecute acts only if that id is still current.
 * Only the newest task updates state, and cancel() drops all tasks in flight. The request carries
 * no body, and the reply's message decides between signOut, success and fail.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Interfaces.OnGetVipLadderAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.VipLadder;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVipLadderAsyncTask extends AsyncTask<String, Void, JSONObject> {

    public static final String URL_GET_VIP_LADDER = CalterexWaiterData.CALTEREX_PREFIX + "/Membership/Rule/Get";

    /**
     * Public and mutable, so code outside this class can also change it and so make running tasks
     * stale.
     */
    public static int TASK_ID = 0;

    private int taskId;

    private OnGetVipLadderAsyncTaskListener mListener;

    public GetVipLadderAsyncTask(OnGetVipLadderAsyncTaskListener listener) {
        this.mListener = listener;
        // Pre-increment: the first task gets id 1 and TASK_ID becomes 1, so the task matches until
        // another task or cancel() moves the counter.
        this.taskId = ++TASK_ID;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        JSONObject jsonObject = null;

        try {
            CalterexHttpUrlConnector httpUrlConnector = new CalterexHttpUrlConnector(URL_GET_VIP_LADDER, false);
            jsonObject = httpUrlConnector.connect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        if (taskId == TASK_ID) {
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonObject == null ? "Null" : jsonObject.toString()));

            if (jsonObject == null) {
                if (mListener != null) {
                    mListener.fail("获取会员等级信息失败（网络异常）");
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
                        case "success":
                            // The whole reply object, not a nested key, is handed to reset. This
                            // happens before success() is called, so listeners see the new rules.
                            VipLadder.getInstance().reset(jsonObject);
                            if (mListener != null) {
                                mListener.success();
                            }
                            break;
                        // Every message other than the two handled ones ends in the same fixed
                        // failure text as a null reply.
                        default:
                            if (mListener != null) {
                                mListener.fail("获取会员等级信息失败（网络异常）");
                            }
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.fail("获取会员等级信息失败（网络异常）");
                    }

                }

            }
        }

    }

    /**
     * Has the same effect as constructing a new task without running it: the counter moves on and
     * no outstanding id matches it.
     */
    public static void cancel() {
        TASK_ID = TASK_ID + 1;
    }

}
