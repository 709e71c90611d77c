/*
 * Deletes several properties or several groups on the server in one request. Each constructor
 * collects the ids from its list into a JSON array and takes the GroupType from the first element.
 * doInBackground posts the array and returns the parsed reply. onPostExecute maps the reply's
 * "message" to signOut, success, a not-found text, or the raw message.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.GroupType;
import com.calterex.braecowaiter.Interfaces.OnSetGroupDeleteAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.Group;
import com.calterex.braecowaiter.Model.Property;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetGroupDeleteAsyncTask extends AsyncTask<String, Void, JSONObject> {
    public static final String URL_SET_GROUP_DELETE = CalterexWaiterData.CALTEREX_PREFIX + "/Dish/Group/Remove";

    private OnSetGroupDeleteAsyncTaskListener mListener;
    private JSONArray jsonArray;
    /**
     * Stays null when the task was built from an empty list. In that case the failure texts use
     * the sub-item label.
     */
    private GroupType groupType;

    /**
     * The listener comes last here and first in the other constructor. Both lists erase to
     * ArrayList, so the two signatures would clash if the parameter order were the same.
     */
    public SetGroupDeleteAsyncTask(ArrayList<Property> properties, OnSetGroupDeleteAsyncTaskListener listener){
        this.mListener = listener;
        this.jsonArray = new JSONArray();
        for(Property property : properties)
            jsonArray.put(property.getId());
        // Only the first property's type is read, and it stands for the whole batch. An empty list
        // leaves groupType null.
        if(properties.size() > 0) this.groupType = properties.get(0).getGroupType();
    }

    public SetGroupDeleteAsyncTask(OnSetGroupDeleteAsyncTaskListener listener, ArrayList<Group> groups){
        this.mListener = listener;
        this.jsonArray = new JSONArray();
        for(Group group : groups)
            jsonArray.put(group.getId());
        if(groups.size() > 0) this.groupType = groups.get(0).getGroupType();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_SET_GROUP_DELETE, true);
            DataOutputStream dataOutputStream = new DataOutputStream(connector.outputStream());
            CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + " - Remove Group: " + jsonArray.toString());
            // For example, ids 4, 9 and 12 are sent as the body [4,9,12].
            dataOutputStream.write(jsonArray.toString().getBytes("UTF-8"));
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
        String type = GroupType.PROPERTY.equals(groupType) ? "属性组" : "子项";
        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (result == null ? "Null" : result.toString()));
        if(result == null){
            if(mListener != null) mListener.fail("删除" + type + "失败（网络异常）");
        }else{
            try {
                String errorString = result.getString("message");
                if("440011".equals(errorString)){
                    if(mListener != null) mListener.signOut();
                }else if("success".equals(errorString)){
                    if(mListener != null) mListener.success();
                }else if("DishGroup not found".equals(errorString)){
                    if(mListener != null) mListener.fail(type + "不存在");
                }else{
                    if(mListener != null) mListener.fail(errorString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(mListener != null) mListener.fail("删除" + type + "失败（网络异常）");
            }
        }
    }
}
