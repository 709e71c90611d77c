/*
 * Abstract base for menu groups: constructGroup reads the JSON "type", maps it through
 * GroupType.value and hands the whole object to the matching subclass (Property, StaticCombo or
 * DiscountCombo), which parses its own fields. Subclasses supply the content size and the sub-meal
 * id list. The common id, name, remark, type and belong_to set live here, with belong_to parsed
 * into a set so duplicate ids collapse.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.GroupType;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public
abstract
class Group {
    private int id = -1;
    private String name = "";
    /**
     * Stays null until a setBelongTo overload runs, so a group built from JSON without belong_to
     * returns null here.
     */
    private HashSet<Integer> belongTo = null;
    private GroupType groupType;
    private String remark = "";

    public static
    Group constructGroup(JSONObject json) {
        try {
            if (json.has("type")) {
                // A missing type key, or a type that maps to any other constant, falls past the
                // switch to the RuntimeException below.
                switch (GroupType.value(json.getString("type"))) {
                    case PROPERTY:
                        return new Property(json);

                    case STATIC_COMBO:
                        return new StaticCombo(json);

                    case DISCOUNT_COMBO:
                        return new DiscountCombo(json);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached after a JSONException, so a caller always receives a group or an exception,
        // never null.
        throw new RuntimeException("Unknown group type");
    }

    public abstract
    int getContentSize();

    public abstract
    ArrayList<Integer> getSubMeals();

    public
    int getId() {
        return id;
    }

    public
    void setId(int id) {
        this.id = id;
    }

    public
    String getName() {
        return name;
    }

    public
    void setName(String name) {
        this.name = name;
    }

    public
    HashSet<Integer> getBelongTo() {
        return belongTo;
    }

    public
    void setBelongTo(HashSet<Integer> belongTo) {
        this.belongTo = belongTo;
    }

    public
    void setBelongTo(JSONArray array) {
        try {
            // The set is replaced first; duplicates in the array are stored once, and a bad
            // element leaves only the ids read before it.
            belongTo = new HashSet<>();
            for (int i = 0; i < array.length(); ++i) {
                belongTo.add(array.getInt(i));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public
    GroupType getGroupType() {
        return groupType;
    }

    public
    void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }

    public
    String getRemark() {
        // Substitutes an empty string whenever CalterexWaiterUtils.notNull rejects the stored
        // remark, since setRemark stores whatever it is given.
        return CalterexWaiterUtils.notNull(remark) ? remark : "";
    }

    public
    void setRemark(String remark) {
        this.remark = remark;
    }
}
