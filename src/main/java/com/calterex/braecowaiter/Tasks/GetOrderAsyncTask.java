/*
 * Fetches one page of orders from the server on a background thread and merges the parsed orders
 * into a list the caller owns. doInBackground posts the begin time, end time, page number and pc
 * value as form parameters. It returns the parsed JSON reply, or null if the request or parse
 * throws. onPostExecute runs on the UI thread and acts only if this task's id still matches the
 * static id for its order type, so a caller must change TODAY_TASK_ID or DAY_TASK_ID to make older
 * tasks stale. The listener then gets signOut, success with the server's "sum" value, or fail.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.GetOrderType;
import com.calterex.braecowaiter.Interfaces.OnGetOrderAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.Order;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderAsyncTask extends AsyncTask<String, Void, JSONObject> {

    public static final String URL_GET_ORDER = CalterexWaiterData.CALTEREX_PREFIX + "/Dinner/Manage/Orders";

    /**
     * Page size that turns the page number into a starting index in the shared list; for example,
     * page 2 starts at index 20.
     */
    public static final int ORDER_PER_PAGE = 10;

    /**
     * Latest task id per order type. Nothing in this class changes these values, so the caller
     * sets them and passes the same value as taskId to the task it wants to be current.
     */
    public static int TODAY_TASK_ID = 0;
    public static int DAY_TASK_ID = 0;

    private OnGetOrderAsyncTaskListener mListener;

    private int page;

    private int taskId;

    /**
     * The caller's list, changed on the UI thread in onPostExecute; passing the same instance for
     * each page lets the pages build up in it.
     */
    private ArrayList<Order> orders;

    private GetOrderType getOrderType;

    public GetOrderAsyncTask(OnGetOrderAsyncTaskListener listener, int page, int taskId, ArrayList<Order> orders, GetOrderType getOrderType) {
        this.mListener = listener;
        this.page = page;
        this.taskId = taskId;
        this.orders = orders;
        this.getOrderType = getOrderType;
    }

    //参数：beginTime, endTime, pc
    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject jsonObject = null;

        try {
            CalterexHttpUrlConnector httpUrlConnector = new CalterexHttpUrlConnector(URL_GET_ORDER + "", false);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // params must hold at least three strings; a shorter array throws an exception that
            // the catch below does not cover.
            nameValuePairs.add(new BasicNameValuePair("st", params[0]));
            nameValuePairs.add(new BasicNameValuePair("en", params[1]));
            nameValuePairs.add(new BasicNameValuePair("pn", page + ""));
            nameValuePairs.add(new BasicNameValuePair("pc", params[2]));
            DataOutputStream outputStream = new DataOutputStream(httpUrlConnector.outputStream());
            String outputString = CalterexWaiterUtils.getParams(nameValuePairs);
            // Only the log label differs by type; the request body is the same for both.
            switch (getOrderType) {
                case TODAY:
                    CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Today - Order: " + outputString);
                    break;
                case DAY:
                    CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Day - Order: " + outputString);
                    break;
            }
            outputStream.write(outputString.getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();
            // Any IOException or JSONException leaves jsonObject null, and onPostExecute reports
            // that as a network failure.
            jsonObject = httpUrlConnector.connect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // A result is dropped without calling the listener when its id is stale or when the type
        // is neither TODAY nor DAY.
        boolean isLatestTask = true;
        switch (getOrderType) {
            case TODAY:
                if (taskId != TODAY_TASK_ID) {
                    isLatestTask = false;
                }
                break;
            case DAY:
                if (taskId != DAY_TASK_ID) {
                    isLatestTask = false;
                }
                break;
            default:
                isLatestTask = false;
                break;
        }

        if (isLatestTask) {
            switch (getOrderType) {
                case TODAY:
                    CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Today: " + (jsonObject == null ? "Null" : jsonObject.toString()));
                    break;
                case DAY:
                    CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Day: " + (jsonObject == null ? "Null" : jsonObject.toString()));
                    break;
            }

            if (jsonObject == null) {
                if (mListener != null) {
                    mListener.fail("网络连接失败");
                }
            } else {
                try {
                    String message = jsonObject.getString("message");
                    switch (message) {
                        case "440011":
                            if (mListener != null) {
                                mListener.signOut();
                            }
                            break;
                        case "success":
                            // "sum" caps the list size: once orders.size() reaches it, the
                            // remaining items from this reply are skipped.
                            int maxOrderNum = Integer.parseInt(jsonObject.getString("sum"));
                            JSONArray orderArray = jsonObject.getJSONArray("order");

                            for (int i = 0; i < orderArray.length(); i++) {
                                JSONObject order = orderArray.getJSONObject(i);
                                Order orderObject = new Order(order);
                                // The insertion index is page * ORDER_PER_PAGE + i. For page 1 and
                                // i 0 that is 10, so with 15 orders already held the new order
                                // goes in at 10 and shifts the rest; with 8 held it is appended at
                                // index 8.
                                if (orders.size() < maxOrderNum) {
                                    if (orders.size() > page * ORDER_PER_PAGE + i) {
                                        orders.add(page * ORDER_PER_PAGE + i, orderObject);
                                    } else {
                                        orders.add(orderObject);
                                    }
                                }
                            }

                            if (mListener != null) {
                                mListener.success(maxOrderNum);
                            }
                            break;
                        // Any other message is reported with the same fixed failure text as a null
                        // reply.
                        default:
                            if (mListener != null) {
                                mListener.fail("网络连接失败");
                            }
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.fail("网络连接失败");
                    }

                }

            }
        }

    }

}
