package com.calterex.braecowaiter.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品类的统计数据: how many items of the category were sold in the period, and for how much.
 */
public class CategoryStatistic {
    private String name = "";
    private int sum;
    private double amount;

    public CategoryStatistic(JSONObject json) {
        try {
            if (json.has("name")) name = json.getString("name");
            if (json.has("sum")) sum = json.getInt("sum");
            if (json.has("amount")) amount = json.getDouble("amount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public int getSum() {
        return sum;
    }

    public double getAmount() {
        return amount;
    }
}
