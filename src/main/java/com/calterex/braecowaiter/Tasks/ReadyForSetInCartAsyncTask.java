/*
 * In the background, builds a set from SetCart for the category of the menu meal at the given
 * position and adds it to the Cart singleton at that same position. Afterwards it calls the
 * listener's no-argument success. As with the cart-reset task, a static counter lets only the
 * newest instance, not cancelled through cancel(), reach the listener.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.Interfaces.OnReadyForSetInCartAsyncTaskListener;
import com.calterex.braecowaiter.Model.Cart;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.Menu;
import com.calterex.braecowaiter.Model.SetCart;

import org.json.JSONObject;

public class ReadyForSetInCartAsyncTask extends AsyncTask<String, Void, JSONObject> {

    private static int TASK_ID = 0;

    private OnReadyForSetInCartAsyncTaskListener mListener;
    private Meal set;
    private int position;

    private int task;

    public ReadyForSetInCartAsyncTask(OnReadyForSetInCartAsyncTaskListener listener, int position) {
        mListener = listener;
        this.position = position;
        task = ++TASK_ID;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // Steps run from the inside out: Menu maps the position to a category id, SetCart builds
        // the set for that category, and Cart stores it at the position.
        Cart.getInstance().addMealInMenu(position, SetCart.getInstance().createSet(Menu.getInstance().getCategoryIdFromMealPosition(position)));
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // The null result is ignored. Only the number comparison decides whether success is
        // called, so a task created or cancelled later silences this one.
        if(task == TASK_ID)
            mListener.success();
    }

    public static void cancel() {
        ++TASK_ID;
    }
}
