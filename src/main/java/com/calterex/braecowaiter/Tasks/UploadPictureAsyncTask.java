/*
 * Uploads one local picture file to the picture host and reports the outcome through the listener
 * given at construction. The background step does no work, so the upload begins in onPostExecute
 * once the task has run. Completion is turned into success with a picture URL, or failure with an
 * error text, and progress is passed on as a whole percentage. The upload stops when cancel() has
 * been called or when SetPictureAsyncTask's current task for the same picture type no longer
 * equals this task's number.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.SetPictureType;
import com.calterex.braecowaiter.Interfaces.OnUploadPictureAsyncTaskListener;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

public class UploadPictureAsyncTask extends AsyncTask<String, Void, JSONObject> {

    private OnUploadPictureAsyncTaskListener mListener;

    private String pictureLocalePath;
    private String token;
    private String key;
    /**
     * The task number this upload was started for; the cancellation signal compares it with
     * SetPictureAsyncTask.getTask.
     */
    private int task;

    /**
     * Set only by cancel() and read by the upload's cancellation signal; this is separate from
     * AsyncTask's own cancel.
     */
    private boolean isCancel = false;

    private SetPictureType setPictureType;

    public UploadPictureAsyncTask(OnUploadPictureAsyncTaskListener listener,
                                  String localePath,
                                  String token,
                                  String key,
                                  int task,
                                  SetPictureType setPictureType) {
        mListener = listener;
        this.pictureLocalePath = localePath;
        this.token = token;
        this.key = key;
        this.task = task;
        this.setPictureType = setPictureType;
    }

    /**
     * Returns null, which onPostExecute ignores; all upload work is started from onPostExecute
     * instead.
     */
    @Override
    protected JSONObject doInBackground(String... params) {
        // do nothing
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // Each task builds its own UploadManager, with the zone fixed to the single
        // PICTURE_UPLOAD_HOST and HTTPS turned off.
        UploadManager uploadManager = new UploadManager(new Configuration.Builder()
                .zone(new FixedZone(new String[]{CalterexWaiterData.PICTURE_UPLOAD_HOST})).useHttps(false).build());
        // Uploads the file at pictureLocalePath under key, using token for authorization, and
        // reports through the handlers below.
        uploadManager.put(
                pictureLocalePath,
                key,
                token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        CalterexWaiterUtils.log("AsyncTask - "
                                + getClass().getSimpleName()
                                + ": "
                                + "P:"
                                + pictureLocalePath
                                + " return key: " + key
                                + " info: " + (info == null ? "Null" : info.toString())
                                + " res: " + (res == null ? "Null" : res.toString()));
                        if (info != null && info.isOK()) {
                            // The URL is the picture host plus the key returned by the upload, so
                            // key "a.jpg" ends in "/a.jpg".
                            mListener.success(CalterexWaiterData.PICTURE_PREFIX + key);
                        } else if (info != null) {
                            // a cancelled upload is not reported as a failure
                            if (!info.isCancelled()) {
                                mListener.fail(info.error);
                            }
                        } else {
                            // A null info gives the listener a fixed network-error text instead of
                            // a server error.
                            mListener.fail("网络异常 ");
                        }
                    }
                },
                new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {
                                // percent is a fraction, so 0.437 becomes 43.7 and the int cast
                                // truncates it to 43.
                                mListener.progress((int) (percent * 100));
                            }
                        },
                        new UpCancellationSignal() {
                            @Override
                            public boolean isCancelled() {
                                // stop when cancelled or when a newer picture task has replaced this one
                                return isCancel || task != SetPictureAsyncTask.getTask(setPictureType);
                            }
                        }
                )
        );
    }

    /**
     * Only sets the flag; the upload stops when it next polls isCancelled, and the cancelled
     * result then reaches neither success nor fail.
     */
    public void cancel() {
        isCancel = true;
    }
}
