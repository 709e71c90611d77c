/*
 * Sends an edited group as a UTF-8 JSON body to the group update endpoint for one group id, then
 * turns the server's reply into one listener callback. doInBackground runs on a worker thread,
 * writes the body and reads the JSON reply; onPostExecute runs on the UI thread and maps the
 * reply's "message" field to signOut, success with the returned id, or fail with a text naming the
 * group kind. A null reply, an unlisted message and a malformed reply all end in the same
 * network-error failure.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.GroupType;
import com.calterex.braecowaiter.Interfaces.OnSetGroupPropertyUpdateAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SetGroupUpdateAsyncTask
 * 输入：group（更新内容），id（group id），groupType
 */
public class SetGroupUpdateAsyncTask extends AsyncTask<String, Void, JSONObject> {

    /**
     * May be null; every callback below is guarded, so a task without a listener still sends the
     * request but reports nothing.
     */
    private OnSetGroupPropertyUpdateAsyncTaskListener mListener;
    private JSONObject group;
    /**
     * Appended directly to the URL path, so id 12 posts to ".../Dish/Group/Update/12".
     */
    private int id;
    /**
     * Only picks the wording of failure texts: PROPERTY reads as "property group", and any other
     * value, including null, reads as "sub item".
     */
    private GroupType groupType;

    public static final String URL_SET_GROUP_UPDATE = CalterexWaiterData.CALTEREX_PREFIX + "/Dish/Group/Update/";

    public SetGroupUpdateAsyncTask(OnSetGroupPropertyUpdateAsyncTaskListener listener, JSONObject group, int id, GroupType groupType) {
        mListener = listener;
        this.group = group;
        this.id = id;
        this.groupType = groupType;
    }

    @Override
    protected JSONObject doInBackground(String... nonsense) {
        JSONObject jsonResult = null;
        try {
            // 建立POST请求
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_GROUP_UPDATE + id, true);
            // 建立JSON的post
            DataOutputStream wr = new DataOutputStream(connector.outputStream());
            // 向服务器写数据 - JSON
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Update: " + group.toString());
            // The body is the group's JSON text; the stream is written, flushed and closed before
            // connect() is called to read the reply.
            wr.write(group.toString().getBytes("UTF-8"));
            wr.flush();
            wr.close();
            // 服务器返回数据
            jsonResult = connector.connect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // Stays null when either exception was caught, which onPostExecute reports as a network
        // failure.
        return jsonResult;
    }

    @Override
    protected void onPostExecute(JSONObject jsonResult) {
        String type = GroupType.PROPERTY.equals(this.groupType) ? "属性组" : "子项";
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonResult == null ? "Null" : jsonResult.toString()));
        if (jsonResult == null) {
            // 网络异常
            if (mListener != null) mListener.fail("编辑" + type + "失败（网络异常）");
        } else {
            try {
                // getString throws JSONException when "message" is absent, and the catch below
                // turns that into a network failure.
                String result = jsonResult.getString("message");
                switch (result) {
                    // 登录错误
                    case "440011":
                        if (mListener != null) mListener.signOut();
                        break;
                    // 修改成功
                    case "success":
                        // The reply must also carry an integer "id"; if it does not, getInt throws
                        // before success is called and the catch reports a failure instead.
                        if (mListener != null) mListener.success(jsonResult.getInt("id"));
                        break;
                    // 属性组内部存在重复属性名
                    case "Conflict property name":
                        if (mListener != null) mListener.fail("编辑" + type + "失败（组内存在重复属性名）");
                        break;
                    // 属性组名和备注均有重复
                    case "Conflict dish group name":
                        // The kind appears twice in this text, once as the edit target and once as
                        // the duplicated name.
                        if (mListener != null) mListener.fail("编辑" + type + "失败（" + type + "名称和备注都重复）");
                        break;
                    default:
                        if (mListener != null) mListener.fail("编辑" + type + "失败（网络异常）");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mListener != null) mListener.fail("编辑" + type + "失败（网络异常）");
            }
        }
    }
}
