/*
 * Holds the logged-in waiter's session as a lazily created singleton whose fields mirror the
 * "VALUE" shared preferences. getInstance() loads the saved values on first use. login() and
 * setSid() update the fields and write each value back through
 * CalterexWaiterApplication.writePreferenceString. setAuthority also passes the permissions to
 * AuthorityManager. Every value, including port, flag and authority, is stored as a string and
 * parsed on load.
 */
package com.calterex.braecowaiter.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.calterex.braecowaiter.CalterexWaiterApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in waiter: the session id, the login, the shop and where its push socket listens.
 * The session is kept in the "VALUE" preferences, so a restart goes on without a new login.
 */
public class Waiter {

    private static Waiter instance;

    private String sid = "";
    private String userName = "";
    private String password = "";
    private String shopName = "";
    private String url = "";
    private int port = 0;
    private boolean orderHasDiscount = false;
    private ArrayList<String> pictures = new ArrayList<>();

    public static Waiter getInstance() {
        if (instance == null) {
            instance = new Waiter();
            // load runs once, right after creation; if the app context is not yet available it
            // returns early, and the instance keeps its empty defaults because load is not called
            // again.
            instance.load();
        }
        return instance;
    }

    private void load() {
        Context context = CalterexWaiterApplication.getAppContext();
        if (context == null) return;
        SharedPreferences preferences = context.getSharedPreferences("VALUE", Context.MODE_PRIVATE);
        sid = preferences.getString("sid", "");
        userName = preferences.getString("userName", "");
        password = preferences.getString("password", "");
        shopName = preferences.getString("shopName", "");
        url = preferences.getString("url", "");
        // Port and authority are stored as strings and parsed back here; a saved "8080" becomes
        // 8080, and a missing key falls back to "0".
        port = Integer.parseInt(preferences.getString("port", "0"));
        orderHasDiscount = Boolean.parseBoolean(preferences.getString("orderHasDiscount", "false"));
        // The authority is pushed into AuthorityManager on load, so permissions survive a restart
        // without a new login.
        AuthorityManager.setAuthority(Long.parseLong(preferences.getString("authority", "0")));
    }

    private void save(String key, String value) {
        Context context = CalterexWaiterApplication.getAppContext();
        // Without a context the value is held only in memory and is not persisted.
        if (context != null) CalterexWaiterApplication.writePreferenceString(context, key, value);
    }

    /**
     * Takes the login reply: the shop, the socket's host and port, the discount rule and the
     * permissions. The sid came with the reply's headers already.
     */
    public void login(String userName, String password, JSONObject reply) throws JSONException {
        this.userName = userName;
        this.password = password;
        shopName = reply.optString("name", "");
        url = reply.getString("url");
        port = reply.getInt("port");
        orderHasDiscount = reply.optBoolean("order_has_discount", false);
        // Only an authority present in the reply replaces the stored one; otherwise the previous
        // permissions stay.
        if (reply.has("authority")) setAuthority(reply.getLong("authority"));
        // A reply without "url" or "port" throws above, before any save, so the stored preferences
        // stay as they were.
        save("userName", userName);
        save("password", password);
        save("shopName", shopName);
        save("url", url);
        save("port", String.valueOf(port));
        save("orderHasDiscount", String.valueOf(orderHasDiscount));
    }

    public void setAuthority(long authority) {
        AuthorityManager.setAuthority(authority);
        save("authority", String.valueOf(authority));
    }

    public boolean isLoggedIn() {
        // An empty sid means signed out, which is exactly what signOut sets.
        return sid != null && sid.length() > 0;
    }

    public void signOut() {
        // Only the sid is cleared; user name, password and shop stay stored.
        setSid("");
    }

    /**
     * Keeps the cover pictures; tells whether they changed.
     */
    public boolean updatePictures(JSONArray covers) throws JSONException {
        ArrayList<String> newPictures = new ArrayList<>();
        for (int i = 0; i < covers.length(); i++) {
            newPictures.add(covers.getString(i));
        }
        // ArrayList.equals compares in order, so the same covers in a new order count as changed;
        // pictures are kept in memory only and never saved.
        boolean changed = !newPictures.equals(pictures);
        pictures = newPictures;
        return changed;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
        // The sid is mirrored into the static CalterexWaiterApplication.sid as well as saved.
        CalterexWaiterApplication.sid = sid;
        save("sid", sid);
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getShopName() {
        return shopName;
    }

    public String getUrl() {
        return url;
    }

    public int getPort() {
        return port;
    }

    public boolean isOrderHasDiscount() {
        return orderHasDiscount;
    }
}
