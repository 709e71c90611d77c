/*
 * Holds one dish's sales figures read from a server JSON object; each key is optional, and a
 * missing one leaves its field at the default, an empty string or zero.
 */
package com.calterex.braecowaiter.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 餐品的统计数据: how many of the dish were sold in the period, for how much, and its category.
 */
public class DishStatistic {
    private String name = "";
    private String category = "";
    private int sum;
    private double amount;

    public DishStatistic(JSONObject json) {
        // Keys are read in order, so a value that cannot be converted, such as a non-numeric
        // "sum", throws and leaves every later field at its default; the exception is only
        // printed.
        try {
            if (json.has("name")) name = json.getString("name");
            if (json.has("category")) category = json.getString("category");
            if (json.has("sum")) sum = json.getInt("sum");
            if (json.has("amount")) amount = json.getDouble("amount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public int getSum() {
        return sum;
    }

    public double getAmount() {
        return amount;
    }
}
