package com.calterex.braecowaiter.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A guest's call for service: which table, what is asked for, and when (epoch seconds).
 */
public class Service {
    private int id;
    private String table;
    private String content;
    private long time;

    public Service(JSONObject json) throws JSONException {
        id = json.getInt("id");
        table = json.optString("table", "");
        content = json.optString("content", "");
        time = json.optLong("time", 0);
    }

    public int getId() {
        return id;
    }

    public String getTable() {
        return table;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
