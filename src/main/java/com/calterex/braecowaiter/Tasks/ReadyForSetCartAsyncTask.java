/*
 * Resets the shared SetCart singleton to the given set meal on a background thread, then tells the
 * listener, passing back the context and position it was built with. A class-wide counter makes
 * sure only the most recently created task delivers its callback, and cancel() bumps that counter
 * so that no pending task does.
 */
package com.calterex.braecowaiter.Tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.calterex.braecowaiter.Interfaces.OnReadyForSetCartAsyncTaskListener;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.SetCart;

import org.json.JSONObject;

public class ReadyForSetCartAsyncTask extends AsyncTask<String, Void, JSONObject> {

    private static int TASK_ID = 0;

    private OnReadyForSetCartAsyncTaskListener mListener;
    private Meal set;
    private Context context;
    private int position;

    private int task;

    public ReadyForSetCartAsyncTask(OnReadyForSetCartAsyncTaskListener listener, Meal set, Context context, int position) {
        mListener = listener;
        this.set = set;
        this.context = context;
        this.position = position;
        // Each new task takes the next number and becomes the latest. The field is static, so
        // every instance of this class shares it.
        task = ++TASK_ID;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        SetCart.getInstance().reset(set);
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // Example: tasks built in order get numbers 1 and 2, leaving TASK_ID at 2. Task 1
        // finishes, sees 1 != 2, and drops its callback.
        if(task == TASK_ID)
            mListener.success(context, position);
    }

    public static void cancel() {
        ++TASK_ID;
    }
}
