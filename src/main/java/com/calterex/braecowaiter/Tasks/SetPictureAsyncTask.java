/*
 * Uploads a local picture in two steps: a request to the given url fetches an upload token and
 * key, then onPostExecute starts an UploadPictureAsyncTask with them and forwards its success,
 * fail and progress callbacks to this task's listener. A static map holds the latest task number
 * per picture type; the constructor records this task's number there, and onPostExecute acts only
 * if it still matches, so a task overtaken by a newer one of the same type drops its reply
 * silently. cancel() reaches only the upload step, once it has started.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.SetPictureType;
import com.calterex.braecowaiter.Interfaces.OnSetPictureAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnUploadPictureAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 先通过url获取token和key，再上传本地图片
 */
public class SetPictureAsyncTask extends AsyncTask<String, Void, JSONObject> {

    /**
     * Maps each picture type's key to the number of its most recent task; being static, every
     * instance reads and writes the same entries.
     */
    public static HashMap<Integer, Integer> tasks = new HashMap<>();

    private OnSetPictureAsyncTaskListener mListener;

    private UploadPictureAsyncTask uploadPictureAsyncTask;
    private int task;
    private SetPictureType setPictureType;
    private String url;
    private String pictureLocalPath;

    /**
     * Returns the stored number, or stores and returns 0 for a type not yet in the map, so a first
     * lookup for any type gives 0.
     */
    public static int getTask(SetPictureType setPictureType) {
        if (tasks.containsKey(setPictureType.v)) {
            return tasks.get(setPictureType.v);
        } else {
            tasks.put(setPictureType.v, 0);
            return tasks.get(setPictureType.v);
        }
    }

    /**
     * Lets callers change the current number without creating a task, which makes any pending task
     * of that type ignore its reply.
     */
    public static void setTask(SetPictureType setPictureType, int task) {
        tasks.put(setPictureType.v, task);
    }

    public SetPictureAsyncTask(OnSetPictureAsyncTaskListener listener, int task, SetPictureType setPictureType, String url, String pictureLocalPath) {
        mListener = listener;
        this.task = task;
        this.setPictureType = setPictureType;
        this.url = url;
        this.pictureLocalPath = pictureLocalPath;
        // Registering at construction, not at execution, means the most recently constructed task
        // wins: tasks 1 then 2 built for one type leave 2 in the map, so task 1's reply is dropped
        // even if it arrives last.
        setTask();
    }

    /**
     * Forwards each upload callback unchanged to mListener, so callers see one listener across
     * both steps.
     */
    private OnUploadPictureAsyncTaskListener mOnUploadPictureAsyncTaskListener = new OnUploadPictureAsyncTaskListener() {
        @Override
        public void success(String url) {
            mListener.success(url);
        }

        @Override
        public void fail(String error) {
            mListener.fail(error);
        }

        @Override
        public void progress(int percentage) {
            mListener.progress(percentage);
        }
    };

    public void setTask() {
        tasks.put(setPictureType.v, task);
    }

    @Override
    protected JSONObject doInBackground(String... nonsense) {
        JSONObject jsonResult = null;
        try {
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(url, false);
            // Nothing is written to the connection before connect(); the reply is expected to
            // carry "token" and "key".
            jsonResult = connector.connect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return jsonResult;
    }

    @Override
    protected void onPostExecute(JSONObject jsonResult) {
        // A stale task skips everything below, including the log line and all callbacks, so its
        // caller gets no result at all.
        if (task == getTask(setPictureType)) {
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonResult == null ? "Null" : jsonResult.toString()));
            if (jsonResult == null) {
                // 网络异常
                if (mListener != null) mListener.fail("网络异常");
            } else {
                try {
                    String result = jsonResult.getString("message");
                    switch (result) {
                        case "success":
                            // token获取成功
                            uploadPictureAsyncTask = new UploadPictureAsyncTask(mOnUploadPictureAsyncTaskListener, pictureLocalPath, jsonResult.getString("token"), jsonResult.getString("key"), task, setPictureType);
                            // Run on the thread pool executor, so the upload does not wait behind
                            // other AsyncTasks on the default serial executor.
                            uploadPictureAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case "440011":
                            // 登录错误
                            mListener.signOut();
                            break;
                        default:
                            mListener.fail("网络异常");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mListener != null) mListener.fail("网络异常");
                }
            }
        }
    }

    /**
     * Does not stop this task's own token request; before the upload starts,
     * uploadPictureAsyncTask is null and the call does nothing.
     */
    public void cancel() {
        if (uploadPictureAsyncTask != null) {
            uploadPictureAsyncTask.cancel();
        }
    }
}
