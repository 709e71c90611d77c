/*
 * A fixed-price combo group built from a JSON object. The constructor sets the type to
 * STATIC_COMBO, then copies in each key that is present ("id", "name", "belong_to", "require",
 * "price", "content", "remark"); keys that are absent keep their defaults. content holds sub-meal
 * ids and backs both getSubMeals and getContentSize. SetInEdit.getLowest reads getPrice when a set
 * meal includes this combo.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.GroupType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticCombo extends Group {

    /**
     * -1 marks require and price as not given.
     */
    private int require = -1;
    private double price = -1;
    /**
     * Stays null when "content" is absent; getContentSize then throws a NullPointerException.
     */
    private ArrayList<Integer> content = null;

    public StaticCombo(JSONObject j) {

        this.setGroupType(GroupType.STATIC_COMBO);

        // A JSONException, such as a value of the wrong type, stops parsing at that key; later
        // fields keep their defaults.
        try {
            if (j.has("id"))
                this.setId(j.getInt("id"));

            if (j.has("name"))
                this.setName(j.getString("name"));

            if (j.has("belong_to"))
                this.setBelongTo(j.getJSONArray("belong_to"));

            if (j.has("require"))
                this.setRequire(j.getInt("require"));

            if (j.has("price"))
                this.setPrice(j.getDouble("price"));

            if (j.has("content"))
                this.setContent(j.getJSONArray("content"));

            if (j.has("remark"))
                this.setRemark(j.getString("remark"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getRequire() {
        return require;
    }

    public void setRequire(int require) {
        this.require = require;
    }

    public double getPrice() {
        return price;
    }

    public String getPriceString() {
        // Formatted through CalterexWaiterUtils for display.
        return CalterexWaiterUtils.getShortPriceWithRMB(this.price);
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public ArrayList<Integer> getContent() {
        return content;
    }

    @Override
    public ArrayList<Integer> getSubMeals() {
        return content;
    }

    public void setContent(ArrayList<Integer> content) {
        this.content = content;
    }

    public void setContent(JSONArray j) {
        // Always builds a new list. If an element is not an int, the list keeps only the elements
        // before it.
        try {
            this.content = new ArrayList<>();
            for (int i = 0; i < j.length(); i++) {
                this.content.add(j.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getContentSize() {
        return content.size();
    }

    @Override
    public String toString() {
        // Builds a one-line debug description of the group and its fields.
        StringBuilder builder = new StringBuilder("{type=");
        builder.append(this.getGroupType())
                .append(", id=").append(this.getId())
                .append(", name=").append(this.getName())
                .append(", remark=").append(this.getRemark())
                .append(", belong_to=").append(CalterexWaiterUtils.setToString(this.getBelongTo()))
                .append(", price=").append(this.getPrice())
                .append(", content=").append(CalterexWaiterUtils.arrayToString(this.getContent()))
                .append("}");
        return builder.toString();
    }

}
