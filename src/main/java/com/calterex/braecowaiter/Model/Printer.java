package com.calterex.braecowaiter.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ticket printer of the shop, named by its remark.
 */
public class Printer {
    private int id;
    private String remark = "";

    public Printer(JSONObject json) throws JSONException {
        id = json.getInt("id");
        remark = json.optString("remark", "");
    }

    public int getId() {
        return id;
    }

    public String getRemark() {
        return remark;
    }
}
