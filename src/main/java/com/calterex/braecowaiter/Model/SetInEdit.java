/*
 * A mutable editing model for one set meal: names, pricing method, discount fields, parallel lists
 * of combo group ids and required counts, tag, detail and category. getLowest prices it from
 * defaultPrice for STATIC, or for SUM by adding each group's cheapest cost, looked up in
 * CalterexWaiterApplication.combos and Menu. ableToBeUploaded checks the required fields, and
 * getJSON builds the upload payload from the same fields. equals compares field by field but
 * leaves out both category fields.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.DCType;
import com.calterex.braecowaiter.Enums.GroupType;
import com.calterex.braecowaiter.Enums.MealType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetInEdit {
    private int id;
    private String image;
    private String CName = "";
    private String EName = "";
    /**
     * NONE means no pricing method has been picked: ableToBeUploaded rejects it and getLowest
     * returns -1.
     */
    private MealType setType = MealType.NONE;
    private double defaultPrice = 0.0;
    /**
     * dc starts at -1 and dcType at NONE; getJSON sends both as they are, with no check that they
     * were set.
     */
    private int dc = -1;
    private DCType dcType = DCType.NONE;
    /**
     * group and require are read in parallel: require.get(i) is the count needed from the combo
     * whose id is group.get(i), so require must be at least as long as group for getLowest to run.
     */
    private ArrayList<Integer> group = new ArrayList<>();
    private ArrayList<Integer> require = new ArrayList<>();
    private String tag = "";
    private String detail = "";
    /**
     * -1 means no category was chosen; ableToBeUploaded reports that case. Neither categoryId nor
     * categoryString goes into getJSON.
     */
    private int categoryId = -1;
    private String categoryString = "";

    /**
     * The lists are assigned, not copied, so later changes to the caller's lists also change this
     * object.
     */
    public SetInEdit(int id, String image, String CName, String EName, MealType setType, double defaultPrice, int dc, DCType dcType, ArrayList<Integer> group, ArrayList<Integer> require, String tag, String detail, int categoryId, String categoryString) {
        this.id = id;
        this.image = image;
        this.CName = CName;
        this.EName = EName;
        this.setType = setType;
        this.defaultPrice = defaultPrice;
        this.dc = dc;
        this.dcType = dcType;
        this.group = group;
        this.require = require;
        this.tag = tag;
        this.detail = detail;
        this.categoryId = categoryId;
        this.categoryString = categoryString;
    }

    @Override
    public boolean equals(Object o) {
        // The argument is cast with no type check, so it has to be a non-null SetInEdit.
        SetInEdit n = (SetInEdit) o;
        // Each pair of string clauses holds when both sides are null or both are equal. setType
        // and dcType are compared with equals on this side, so they must not be null here.
        return this.id == n.getId() &&
                (this.image != null || n.getImage() == null) && (this.image == null || this.image.equals(n.getImage())) &&
                (this.CName != null || n.getCName() == null) && (this.CName == null || this.CName.equals(n.getCName())) &&
                (this.EName != null || n.getEName() == null) && (this.EName == null || this.EName.equals(n.getEName())) &&
                this.setType.equals(n.getSetType()) &&
                this.defaultPrice == n.getDefaultPrice() &&
                this.dcType.equals(n.getDcType()) &&
                this.dc == n.getDc() &&
                CalterexWaiterUtils.isSameListInteger(this.group, n.getGroup()) &&
                CalterexWaiterUtils.isSameListInteger(this.require, n.getRequire()) &&
                (this.tag != null || n.getTag() == null) && (this.tag == null || this.tag.equals(n.getTag())) &&
                (this.detail != null || n.getDetail() == null) && (this.detail == null || this.detail.equals(n.getDetail()));
    }

    /**
     * Returns -1 when no pricing method is set. Example for SUM: a discount combo whose meals cost
     * 12 and 15, with require 2 and discount 8000, gives 2 * 12 = 24, then 24 * 8000 / 10000 =
     * 19.2.
     */
    public double getLowest() {
        double answer;
        // SUM: adds each group's cheapest cost. Every id in group must exist in
        // CalterexWaiterApplication.combos, and require must be at least as long as group.
        if (MealType.SUM.equals(this.getSetType())) {
            answer = 0.0;
            Group g;
            int requireNum;
            ArrayList<Integer> mealIds;

            for (int i = 0; i < this.group.size(); i++) {
                g = CalterexWaiterApplication.combos.get(this.group.get(i));
                requireNum = this.require.get(i);
                double groupPrice = 0.0;
                if (GroupType.DISCOUNT_COMBO.equals(g.getGroupType())) {
                    mealIds = ((DiscountCombo) g).getContent();
                    double minPrice = Double.MAX_VALUE;
                    // An empty combo costs 0, so Double.MAX_VALUE is never multiplied into the
                    // total.
                    if (mealIds.size() == 0) {
                        groupPrice = 0.0;
                    } else {
                        for (Integer mealId : mealIds) {
                            minPrice = Math.min(Menu.getInstance().getMealFromId(mealId).getPrice(), minPrice);
                        }
                        groupPrice += requireNum * minPrice;
                    }
                    // The discount is scaled by 10000 (10000 = full price). The 1.0 factor forces
                    // floating-point division.
                    groupPrice *= (1.0 * ((DiscountCombo) g).getDiscount() / 10000);
                } else {
                    // A static combo adds its fixed price once, whatever its required count.
                    groupPrice += ((StaticCombo) g).getPrice();
                }
                answer += groupPrice;
            }
        } else if (MealType.STATIC.equals(this.getSetType())) {
            answer = this.defaultPrice;
        } else {
            answer = -1;
        }
        return answer;
    }

    /**
     * Returns a display label for the first field that fails, checked in this order: name, pricing
     * method, base price, category. Returns null when all pass.
     */
    public String ableToBeUploaded() {
        if (this.CName == null || "".equals(this.CName)) return "名称";
        if (this.setType.equals(MealType.NONE)) return "计价方式";
        // Both bounds are inclusive: 0 and 9999 pass, -0.01 and 9999.01 fail.
        if (this.defaultPrice < 0 || 9999 < this.defaultPrice) return "基础价格";
        if (this.categoryId == -1) return "品类";
        return null;
    }

    public JSONObject getJSON() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("dc_type", dcType);
            jsonObject.put("dc", dc);
            jsonObject.put("price", defaultPrice);
            // Only SUM maps to "combo_sum"; every other type, NONE included, is sent as
            // "combo_static".
            jsonObject.put("type", MealType.SUM.equals(setType) ? "combo_sum" : "combo_static");
            jsonObject.put("name", CName);
            // Optional strings and lists are left out of the JSON when null or empty, while name,
            // price and the dc fields are always put.
            if (this.EName != null && !"".equals(this.EName))
                jsonObject.put("name2", EName);
            if (this.tag != null && !"".equals(this.tag))
                jsonObject.put("tag", tag);
            if (this.detail != null && !"".equals(this.detail))
                jsonObject.put("detail", detail);

            if (this.group != null && this.group.size() != 0) {
                JSONArray jsonArray = new JSONArray();
                for (Integer i : group) {
                    jsonArray.put(i);
                }
                jsonObject.put("groups", jsonArray);
            }

            if (this.require != null && this.require.size() != 0) {
                JSONArray jsonArray = new JSONArray();
                for (Integer i : require) {
                    jsonArray.put(i);
                }
                jsonObject.put("require", jsonArray);
            }

        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned.
            e.printStackTrace();
        }

        return jsonObject;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCName() {
        return CName;
    }

    public void setCName(String CName) {
        this.CName = CName;
    }

    public String getEName() {
        return EName;
    }

    public void setEName(String EName) {
        this.EName = EName;
    }

    public MealType getSetType() {
        return setType;
    }

    public void setSetType(MealType setType) {
        this.setType = setType;
    }

    public double getDefaultPrice() {
        return defaultPrice;
    }

    public void setDefaultPrice(double defaultPrice) {
        this.defaultPrice = defaultPrice;
    }

    public DCType getDcType() {
        return dcType;
    }

    public void setDcType(DCType dcType) {
        this.dcType = dcType;
    }

    public int getDc() {
        return dc;
    }

    public void setDc(int dc) {
        this.dc = dc;
    }

    public ArrayList<Integer> getGroup() {
        return group;
    }

    public void setGroup(ArrayList<Integer> group) {
        this.group = group;
    }

    public String getGroupString() {
        // A null list is shown as zero groups.
        return (group == null) ? "0 组子项" : group.size() + " 组子项";
    }

    public ArrayList<Integer> getRequire() {
        return require;
    }

    public void setRequire(ArrayList<Integer> require) {
        this.require = require;
    }

    public String getTag() {
        return tag;
    }

    public String getTagString() {
        // Falls back to an empty string when CalterexWaiterUtils.notNull rejects the tag.
        return (CalterexWaiterUtils.notNull(tag)) ? tag : "";
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDetail() {
        return detail;
    }

    public String getDetailString() {
        // Same fallback as getTagString, applied to detail.
        return (CalterexWaiterUtils.notNull(detail)) ? detail : "";
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryString() {
        return categoryString;
    }

    public void setCategoryString(String categoryString) {
        this.categoryString = categoryString;
    }
}
