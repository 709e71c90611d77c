/*
 * Downloads the full menu from URL_GET_MENU and, on a "success" reply, rebuilds the shared
 * collections and then resets the Menu, Cart, editor and SubMenuManager singletons. MENU_STATE
 * follows the load: it is LOADING while a request runs, then FAIL or SUCCESS once the current task
 * handles its reply. Each constructor takes the next value of the static TASK_ID counter. Only the
 * task holding the latest value may log or touch shared state in onPostExecute, and cancel() bumps
 * the counter so every task created so far is ignored. The listener hears at most one of fail,
 * signOut or success.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.GroupType;
import com.calterex.braecowaiter.Enums.MenuState;
import com.calterex.braecowaiter.Interfaces.OnGetMenuAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexHttpUrlConnector;
import com.calterex.braecowaiter.Model.Cart;
import com.calterex.braecowaiter.Model.Category;
import com.calterex.braecowaiter.Model.Group;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.Menu;
import com.calterex.braecowaiter.Model.MenuEditor;
import com.calterex.braecowaiter.Model.NormalEditor;
import com.calterex.braecowaiter.Model.Property;
import com.calterex.braecowaiter.Model.SetEditor;
import com.calterex.braecowaiter.Model.SubMenuManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the whole menu and rebuilds the shared category, property and combo collections on
 * CalterexWaiterApplication.
 */
public class GetMenuAsyncTask extends AsyncTask<String, Void, JSONObject> {
    public static final String URL_GET_MENU = CalterexWaiterData.CALTEREX_PREFIX+"/Dinner/Info/Get";

    /**
     * Number of the newest task; only ever incremented, by the constructor and by cancel().
     */
    private static int TASK_ID = 0;

    private OnGetMenuAsyncTaskListener mListener;
    /**
     * Ticket equal to TASK_ID right after construction. Example: tasks A (1) and B (2) are created
     * in turn, so A's reply is dropped because TASK_ID is 2; a later cancel() makes TASK_ID 3 and
     * drops B's too.
     */
    private int taskId;

    public GetMenuAsyncTask(OnGetMenuAsyncTaskListener listener){
        mListener = listener;
        taskId = ++TASK_ID;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject resultJson;
        try {
            // Set as soon as the request starts, before any outcome is known; only a current
            // task's onPostExecute replaces it.
            CalterexWaiterApplication.MENU_STATE = MenuState.LOADING;
            // The true flag is forwarded as is. IO and JSON errors both yield null, which
            // onPostExecute reports as the network-failure case.
            CalterexHttpUrlConnector connector = new CalterexHttpUrlConnector(URL_GET_MENU, true);
            resultJson = connector.connect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            resultJson = null;
        }
        return resultJson;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // a newer task or cancel() has superseded this one
        if (taskId != TASK_ID){
            return;
        }

        CalterexWaiterUtils.log("AsyncTask - " + this.getClass().getSimpleName() + ": " + (jsonObject == null ? "Null" : jsonObject.toString()));

        // Starts as FAIL so that a null reply, signOut or an error message leaves the state at
        // FAIL. Only the parsing branch raises it to SUCCESS, and a parse error sets it back.
        CalterexWaiterApplication.MENU_STATE = MenuState.FAIL;
        if (jsonObject ==  null){
            if (mListener != null){
                mListener.fail("\u83b7\u53d6\u83dc\u5355\u5931\u8d25\uff08\u7f51\u7edc\u5f02\u5e38\uff09");
            }
        } else {
            try {
                String message = jsonObject.getString("message");
                if ("440011".equals(message)){
                    if (mListener != null){
                        mListener.signOut();
                    }
                } else if (!"success".equals(message)) {
                    if (mListener != null){
                        mListener.fail("\u83b7\u53d6\u83dc\u5355\u5931\u8d25\uff08\u7f51\u7edc\u5f02\u5e38\uff09");
                    }
                } else {
                    // resolve data
                    CalterexWaiterApplication.MENU_STATE = MenuState.SUCCESS;
                    // New collections are assigned instead of clearing the old ones, so all six
                    // are empty when the reply lacks "menu", "categories" or "groups". They are
                    // assigned before parsing, so a JSONException partway through leaves them
                    // partly filled.
                    CalterexWaiterApplication.allCategories = new ArrayList<>();
                    CalterexWaiterApplication.sortCategories = new ArrayList<>();
                    CalterexWaiterApplication.subMealCategories = new ArrayList<>();
                    CalterexWaiterApplication.existentCategories = new ArrayList<>();
                    CalterexWaiterApplication.properties = new LinkedHashMap<>();
                    CalterexWaiterApplication.combos = new LinkedHashMap<>();

                    if (jsonObject.has("menu")){
                        JSONObject menuJson = jsonObject.getJSONObject("menu");
                        if (menuJson.has("categories")){
                            JSONArray catArrayJson = menuJson.getJSONArray("categories");
                            for (int i = 0; i < catArrayJson.length(); ++i){
                                JSONObject categoryJson = catArrayJson.getJSONObject(i);
                                // The same Category object goes into allCategories, sortCategories
                                // and existentCategories, so a change made through one list is
                                // seen through the others. subMealCategories takes only those
                                // whose isShownInSetGroupSubMealSettings is true.
                                Category category = new Category(categoryJson);

                                CalterexWaiterApplication.allCategories.add(category);
                                CalterexWaiterApplication.sortCategories.add(category);
                                CalterexWaiterApplication.existentCategories.add(category);
                                if (category.isShownInSetGroupSubMealSettings()){
                                    CalterexWaiterApplication.subMealCategories.add(category);
                                }
                            }
                        }
                        if (menuJson.has("groups")){
                            JSONArray groupArrayJson = menuJson.getJSONArray("groups");
                            for (int i = 0; i < groupArrayJson.length(); ++i){
                                JSONObject groupJson = groupArrayJson.getJSONObject(i);
                                // Groups of type PROPERTY are cast to Property and keyed by id in
                                // properties; every other type goes into combos. LinkedHashMap
                                // keeps server order, and a repeated id overwrites the earlier
                                // value while keeping that entry's original position.
                                Group group = Group.constructGroup(groupJson);

                                if (GroupType.PROPERTY.equals(group.getGroupType())){
                                    CalterexWaiterApplication.properties.put(group.getId(), (Property)group);
                                } else {
                                    CalterexWaiterApplication.combos.put(group.getId(), group);
                                }
                            }
                        }
                    }

                    // Called only after the collections are filled, so any singleton that reads
                    // them during reset sees the new menu; log then dumps the result.
                    reset();
                    log();

                    mListener.success();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Undoes the SUCCESS set when parsing began.
                CalterexWaiterApplication.MENU_STATE = MenuState.FAIL;
                if (mListener != null){
                    mListener.fail("\u83b7\u53d6\u83dc\u5355\u5931\u8d25\uff08\u7f51\u7edc\u5f02\u5e38\uff09");
                }
            }
        }
    }

    /**
     * Static, so it can run without a task; calls reset on the six singletons one after another.
     */
    public static void reset(){
        Menu.getInstance().reset();
        Cart.getInstance().reset();
        NormalEditor.getInstance().reset();
        SetEditor.getInstance().reset();
        MenuEditor.getInstance().reset();
        SubMenuManager.getInstance().reset();
    }

    /**
     * Prints categories with each meal numbered from 0 within its category, then properties and
     * combos, each numbered from 0, between dashed lines. %4d right-aligns the index in four
     * columns, so 7 prints as three spaces then 7.
     */
    public static void log(){
        CalterexWaiterUtils.log("------------------------------------------------------");
        for (Category category : CalterexWaiterApplication.allCategories) {
            CalterexWaiterUtils.log(category.toString());
            int i = 0;
            for (Meal meal : category.getAllMeals()) {
                CalterexWaiterUtils.log(String.format(Locale.getDefault(), "%4d", i++) + " " + meal.toString());
            }
        }
        CalterexWaiterUtils.log("------------------------------------------------------");
        int i = 0;
        for (Property property : CalterexWaiterApplication.properties.values()) {
            CalterexWaiterUtils.log(String.format(Locale.getDefault(), "%4d", i++) + " " + property.toString());
        }
        CalterexWaiterUtils.log("------------------------------------------------------");
        i = 0;
        for (Group combo : CalterexWaiterApplication.combos.values()) {
            CalterexWaiterUtils.log(String.format(Locale.getDefault(), "%4d", i++) + " " + combo.toString());
        }
        CalterexWaiterUtils.log("------------------------------------------------------");
    }

    /**
     * Stops no request. Every existing task's taskId falls behind TASK_ID, so its onPostExecute
     * returns before logging, setting MENU_STATE or calling the listener.
     */
    public static void cancel(){
        ++TASK_ID;
    }
}
