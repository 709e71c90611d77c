/*
 * Member record built from one entry of the server's member list; only "id_of_dinner" is required,
 * and the other keys fall back to defaults.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.Enums.LevelType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member of the shop: nickname, level, number in the shop, phone, experience and balance.
 */
public class Vip {
    private String nickname = "";
    private LevelType level;
    private int dinnerId;
    private String phone;
    private int exp;
    private double balance;

    public Vip(JSONObject json) throws JSONException {
        nickname = json.optString("nickname", "");
        // A missing level reaches LevelType.value as an empty string, and that method decides what
        // it maps to.
        level = LevelType.value(json.optString("level", ""));
        dinnerId = json.getInt("id_of_dinner");
        // phone stays null, not empty, when the key is absent.
        if (json.has("phone")) phone = json.getString("phone");
        exp = json.optInt("exp", 0);
        balance = json.optDouble("balance", 0);
    }

    public String getNickname() {
        return nickname;
    }

    public LevelType getLevel() {
        return level;
    }

    public int getDinnerId() {
        return dinnerId;
    }

    public String getPhone() {
        return phone;
    }

    public int getExp() {
        return exp;
    }

    public double getBalance() {
        return balance;
    }
}
