/*
 * Models a discount combo group: on top of the shared group fields from Group, the constructor
 * reads the optional JSON keys require, discount and content, and fixes the group type to
 * DISCOUNT_COMBO. The integer discount is exposed three ways: raw, as a ratio over 10000, and as a
 * one-decimal label over 1000. The content id list also serves as the group's sub-meal list.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.GroupType;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public
class DiscountCombo extends Group {
    /**
     * require and discount stay -1 when the JSON lacks the key; content stays null until one of
     * the setContent overloads runs.
     */
    private int require = -1;
    private int discount = -1;
    private ArrayList<Integer> content = null;

    public
    DiscountCombo(JSONObject json) {
        setGroupType(GroupType.DISCOUNT_COMBO);
        // Each key is optional, but a wrongly typed value throws a JSONException that is only
        // printed and skips every key read after it, so those fields keep their defaults.
        try {
            if (json.has("id")) {
                setId(json.getInt("id"));
            }
            if (json.has("name")) {
                setName(json.getString("name"));
            }
            if (json.has("belong_to")) {
                setBelongTo(json.getJSONArray("belong_to"));
            }
            if (json.has("require")) {
                setRequire(json.getInt("require"));
            }
            if (json.has("discount")) {
                setDiscount(json.getInt("discount"));
            }
            if (json.has("content")) {
                setContent(json.getJSONArray("content"));
            }
            if (json.has("remark")) {
                setRemark(json.getString("remark"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public
    int getRequire() {
        return require;
    }

    public
    void setRequire(int require) {
        this.require = require;
    }

    public
    int getDiscount() {
        return discount;
    }

    public
    double getDiscountDouble() {
        // Divides by 10000, so a stored discount of 8500 yields 0.85.
        return discount / 10000.0;
    }

    public
    String getDiscountString() {
        // Divides by 1000 and keeps one decimal, so 8500 becomes "8.5" followed by the 折 suffix;
        // the default locale may print a comma as the decimal separator.
        return String.format(Locale.getDefault(), "%.1f", discount / 1000.0) + "折";
    }

    public
    void setDiscount(int discount) {
        this.discount = discount;
    }

    public
    ArrayList<Integer> getContent() {
        return content;
    }

    @Override
    public
    ArrayList<Integer> getSubMeals() {
        // Returns the same list instance as getContent, so a caller that edits the sub-meals edits
        // the content.
        return getContent();
    }

    public
    void setContent(ArrayList<Integer> content) {
        this.content = content;
    }

    public
    void setContent(JSONArray array) {
        try {
            // The list is replaced before the loop, so a non-integer element leaves a partial list
            // holding the ids that came before it.
            this.content = new ArrayList<>();
            for (int i = 0; i < array.length(); ++i) {
                this.content.add(array.getInt(i));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public
    int getContentSize() {
        // Requires content to have been set; it is null when the JSON had no content key.
        return content.size();
    }

    @Override
    public
    String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints the type, id, name, remark, belong_to, discount and content; require is not
        // included.
        sb.append("{")
                .append("type")
                .append("=")
                .append(getGroupType())
                .append(", ")
                .append("id")
                .append("=")
                .append(getId())
                .append(", ")
                .append("name")
                .append("=")
                .append(getName())
                .append(", ")
                .append("remark")
                .append("=")
                .append(getRemark())
                .append(", ")
                .append("belong_to")
                .append("=")
                .append(CalterexWaiterUtils.setToString(getBelongTo()))
                .append(", ")
                .append("discount")
                .append("=")
                .append(getDiscount())
                .append(", ")
                .append("content")
                .append("=")
                .append(CalterexWaiterUtils.arrayToString(getContent()))
                .append("}");
        return sb.toString();
    }
}
