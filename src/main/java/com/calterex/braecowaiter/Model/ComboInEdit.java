/*
 * Mutable draft of a combo, either blank for a new one or copied from an existing Group, edited
 * field by field through setters. The value -1 marks id, discount and price as unset, and
 * GroupType.NONE means no pricing was chosen. ableToBeUploaded checks the draft, getJSON builds
 * the body to upload, and equals compares two drafts.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.GroupType;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComboInEdit {
    /**
     * Stays -1 for a new combo; getJSON never writes it.
     */
    private int id = -1;
    private String name = "";
    private String remark = "";
    private GroupType groupType = GroupType.NONE;
    /**
     * An integer in which 8500 gives 0.85 from getDiscountDouble and "8.5折" from
     * getDiscountString.
     */
    private int discount = -1;
    private double price = -1;
    private ArrayList<Integer> content = new ArrayList<>();

    public ComboInEdit() {
    }

    /**
     * The cast follows groupType, and content is copied into this draft's own list, so editing it
     * leaves the Group's list alone; any other type keeps discount and price at -1 and content
     * empty.
     */
    public ComboInEdit(Group combo) {
        id = combo.getId();
        name = combo.getName();
        remark = combo.getRemark();
        groupType = combo.getGroupType();
        if (GroupType.DISCOUNT_COMBO.equals(groupType)) {
            discount = ((DiscountCombo) combo).getDiscount();
            for (Integer meal : ((DiscountCombo) combo).getContent()) {
                content.add(meal);
            }
        } else if (GroupType.STATIC_COMBO.equals(groupType)) {
            price = ((StaticCombo) combo).getPrice();
            for (Integer meal : ((StaticCombo) combo).getContent()) {
                content.add(meal);
            }
        }
    }

    /**
     * {
     * "type":"combo",
     * "name":"",
     * "remark":"",
     * // 组合类型，固定价为static，折扣计价为discount
     * "combo_type":"discount",
     * // 固定价格
     * "price":...,
     * // 折扣计价
     * "discount":...,
     * // 组合包含的子料理的id
     * "content":[...]
     * }
     */
    public JSONObject getJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("remark", remark);
            // For any type other than the two combo types, neither combo_type nor a price field is
            // written.
            if (GroupType.DISCOUNT_COMBO.equals(groupType)) {
                json.put("combo_type", "discount");
                json.put("discount", discount);
            } else if (GroupType.STATIC_COMBO.equals(groupType)) {
                json.put("combo_type", "static");
                json.put("price", price);
            }
            JSONArray array = new JSONArray();
            for (int i = 0; i < content.size(); i++) {
                array.put(content.get(i));
            }
            json.put("content", array);
            json.put("type", "combo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        // Compares name, remark and type, then only the price field that belongs to the type, then
        // content in order; the id is not compared.
        ComboInEdit another = (ComboInEdit) o;
        if (!getName().equals(another.getName())) {
            return false;
        }
        if (!getRemark().equals(another.getRemark())) {
            return false;
        }
        if (!getGroupType().equals(another.getGroupType())) {
            return false;
        }
        if (GroupType.DISCOUNT_COMBO.equals(getGroupType()) &&
                getDiscount() != another.getDiscount()) {
            return false;
        }
        if (GroupType.STATIC_COMBO.equals(getGroupType()) &&
                getPrice() != another.getPrice()) {
            return false;
        }
        if (content.size() != another.getContent().size()) {
            return false;
        }
        for (int i = 0; i < content.size(); i++) {
            if (!content.get(i).equals(another.getContent().get(i))) {
                return false;
            }
        }
        return true;
    }

    // 检查是否可以上传，返回不能上传的原因
    public String ableToBeUploaded() {
        // 必须填写套餐名称
        if (name == null || "".equals(name)) {
            // Checks run in a fixed order and return the label of the first missing field, or null
            // when ready; a discount combo with discount -1 and empty content returns "折扣计价".
            return "名称";
        }
        // 必须选择计价类型
        if (!GroupType.DISCOUNT_COMBO.equals(groupType) &&
                !GroupType.STATIC_COMBO.equals(groupType)) {
            return "计价类型";
        }
        if (GroupType.DISCOUNT_COMBO.equals(groupType) && discount == -1) {
            return "折扣计价";
        }
        if (GroupType.STATIC_COMBO.equals(groupType) && price == -1) {
            return "固定价格";
        }
        if (content.size() == 0) {
            return "包含单品";
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }

    public int getDiscount() {
        return discount;
    }

    public double getDiscountDouble() {
        // 8500 gives 0.85.
        return discount / 10000.0;
    }

    public String getDiscountString() {
        if (discount == -1) {
            return "";
        } else {
            // Divides by 1000 and keeps one decimal in the default locale: 8500 gives "8.5折".
            return String.format(Locale.getDefault(), "%.1f", discount / 1000.0) + "折";
        }
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public double getPrice() {
        return price;
    }

    public String getPriceString() {
        if (price == -1) {
            return "";
        } else {
            return CalterexWaiterUtils.getShortPriceWithRMB(price);
        }
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public ArrayList<Integer> getContent() {
        return content;
    }

    public String getContentString() {
        // For example, three meals give "3 项".
        return content.size() + " 项";
    }

    public void setContent(ArrayList<Integer> content) {
        this.content = content;
    }
}
