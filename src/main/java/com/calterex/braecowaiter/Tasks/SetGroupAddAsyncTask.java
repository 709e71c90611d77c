/*
 * Creates a dish group on the server from a prepared JSON object and, on success, passes the new
 * group's id to the listener. The GroupType given to the constructor is not sent; it only picks
 * which label appears in failure texts. doInBackground posts the group JSON and returns the parsed
 * reply. onPostExecute turns the reply's "message" into signOut, success with the id, or one of
 * several failure texts.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.GroupType;
import com.calterex.braecowaiter.Interfaces.OnSetGroupAddAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetGroupAddAsyncTask extends AsyncTask<String, Void, JSONObject> {
    public static final String URL_SET_GROUP_ADD = CalterexWaiterData.CALTEREX_PREFIX + "/Dish/Group/Add";

    private OnSetGroupAddAsyncTaskListener mListener;
    private JSONObject group;
    /**
     * Used only in onPostExecute, to choose the wording of messages.
     */
    private GroupType groupType;

    public SetGroupAddAsyncTask(OnSetGroupAddAsyncTaskListener listener, JSONObject group, GroupType groupType){
        this.mListener = listener;
        this.group = group;
        this.groupType = groupType;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_GROUP_ADD, true);
            DataOutputStream dataOutputStream = new DataOutputStream(connector.outputStream());
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Add: " + group.toString());
            dataOutputStream.write(group.toString().getBytes("UTF-8"));
            dataOutputStream.flush();
            dataOutputStream.close();
            result = connector.connect();
        } catch (IOException |JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // Only GroupType.PROPERTY gets the property-group label. Any other type, and also null,
        // gets the sub-item label, because equals with a null argument returns false.
        String type = GroupType.PROPERTY.equals(groupType) ? "属性组" : "子项";
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (result == null ? "Null" : result.toString()));
        if(result == null){
            if(mListener != null) mListener.fail("添加" + type + "失败（网络异常）");
        }else{
            try {
                String errorString = result.getString("message");
                switch (errorString){
                    case "440011":
                        if(mListener != null) mListener.signOut();
                        break;
                    case "success":
                        // If a "success" reply has no integer "id", JSONException is thrown here.
                        // The catch below then reports the generic failure instead of success.
                        if(mListener != null) mListener.success(result.getInt("id"));
                        break;
                    // Two conflict messages get their own texts: a group whose name and remark
                    // both already exist, and a repeated property name inside the group.
                    case "Conflict dish group name":
                        if(mListener != null) mListener.fail("添加" + type + "失败（" + type + "名称和备注都重复）");
                        break;
                    case "Conflict property name":
                        if(mListener != null) mListener.fail("添加" + type + "失败（组内存在重复属性名）");
                        break;
                    default:
                        if(mListener != null) mListener.fail("添加" + type + "失败（网络异常）");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(mListener != null) mListener.fail("添加" + type + "失败（网络异常）");
            }
        }
    }
}
