/*
 * Table record built from a server JSON object; both "id" and "name" are required, and a missing
 * or wrong-typed one makes the constructor throw JSONException.
 */
package com.calterex.braecowaiter.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A table of the shop.
 */
public class Table {
    private int id;
    private String name;

    public Table(JSONObject json) throws JSONException {
        id = json.getInt("id");
        name = json.getString("name");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
