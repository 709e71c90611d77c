/*
 * Parses one dish of a placed order from JSON into a view with id, name, count, options and refund
 * state. The constructor reads the plain fields, then either expands a set's nested property
 * groups into sub-dish objects, merging equal ones by count, or copies a single dish's options and
 * takes an offer marker from the last one. Display text, refundability and the refund-in-progress
 * flag are derived once at the end of parsing, so they reflect the JSON as received. getRefundJson
 * reuses the raw property array kept from parsing to build a refund request.
 */
package com.calterex.braecowaiter.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealInOrder {

    /**
     * A value of -1 marks a field absent from the JSON.
     */
    private int id = -1;
    private String name = "";
    private double price = -1.0;
    private ArrayList<String> properties = new ArrayList<>();

    /**
     * 没有时为null，否则为以*开头的最后一项属性去掉*后的内容
     */
    private String dcString = null;
    private ArrayList<MealInOrder> subMeals = new ArrayList<>();
    private int sum = -1;
    private boolean set = false;
    private int category = -1;
    /**
     * The property array as received, sent back unchanged in refund requests.
     */
    private JSONArray contentJson = null;
    private JSONObject refundJson = null;
    private String propertyString;
    /**
     * Filled on the first non-null result of getRefundAttributesString and reused afterwards.
     */
    private String refundAttributesString = null;
    private boolean ableToRefund;
    private boolean refundingOrRefunded;

    public MealInOrder() {
    }

    public MealInOrder(JSONObject jo) {
        try {
            if (jo.has("id")) {
                setId(jo.getInt("id"));
            }
            if (jo.has("name")) {
                setName(jo.getString("name"));
            }
            if (jo.has("price")) {
                setPrice(jo.getDouble("price"));
            }
            if (jo.has("sum")) {
                setSum(jo.getInt("sum"));
            } else {
                // A missing count means one.
                setSum(1);
            }
            if (jo.has("type")) {
                // Any non-zero type is treated as a set.
                setSet(jo.getInt("type") != 0);
            }
            if (jo.has("cat")) {
                setCategory(jo.getInt("cat"));
            }

            if (isSet()) {

                if (jo.has("property")) {
                    JSONArray meals = jo.getJSONArray("property");
                    setContentJson(meals);
                    JSONObject subMealObject;
                    JSONArray subMeals, psJson;
                    ArrayList<String> ps;
                    for (int i = 0; i < meals.length(); i++) {
                        subMeals = meals.getJSONArray(i);
                        // Each sub-dish enters with count 1, and an existing equal one absorbs its
                        // count instead, so two identical sides become one entry with count 2.
                        // Sub-dishes never read a category, so it stays -1, and only id, name and
                        // options tell them apart.
                        for (int k = 0; k < subMeals.length(); k++) {
                            subMealObject = subMeals.getJSONObject(k);
                            MealInOrder subMeal = new MealInOrder();
                            if (subMealObject.has("id")) {
                                subMeal.setId(subMealObject.getInt("id"));
                            }
                            if (subMealObject.has("name")) {
                                subMeal.setName(subMealObject.getString("name"));
                            }
                            if (subMealObject.has("p")) {
                                ps = new ArrayList<>();
                                psJson = subMealObject.getJSONArray("p");
                                for (int u = 0; u < psJson.length(); u++) {
                                    ps.add(psJson.getString(u));
                                }
                                subMeal.setProperties(ps);
                            }
                            subMeal.setSum(1);
                            subMeal.setPropertyString();
                            // The refund flags are computed from the sub-dish's own options before
                            // it is merged.
                            subMeal.setAbleToRefund();
                            subMeal.setRefundingOrRefunded();
                            boolean exist = false;
                            for (MealInOrder temp : getSubMeals()) {
                                if (subMeal.equals(temp)) {
                                    temp.setSum(temp.getSum() + subMeal.getSum());
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                getSubMeals().add(subMeal);
                            }
                        }
                    }
                }
            } else {
                if (jo.has("property")) {
                    JSONArray propertiesJson = jo.getJSONArray("property");
                    setContentJson(propertiesJson);
                    for (int i = 0; i < propertiesJson.length(); i++) {
                        properties.add(propertiesJson.getString(i));
                    }
                    // Only the last option is checked for the * marker; getTag instead takes the
                    // first marked option anywhere in the list.
                    if (properties.size() > 0) {
                        String property = properties.get(properties.size() - 1);
                        if (property.charAt(0) == '*') {
                            dcString = property.substring(1);
                        }
                    }
                }
            }
            // These three derive from the options and sub-dishes, so they run after both are
            // filled. A JSONException skips them and leaves the fields already set.
            setPropertyString();
            setAbleToRefund();
            setRefundingOrRefunded();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Set-ness must match, and single dishes must also have the same options in the same
        // order. Sets are compared only by id, name and category, never by their sub-dishes. The
        // argument is cast without a type check.
        MealInOrder otherMeal = (MealInOrder) o;
        if (isSet() ^ otherMeal.isSet()) {
            return false;
        } else if (!isSet()) {
            if (properties.size() != otherMeal.getProperties().size()) {
                return false;
            } else {
                for (int i = 0; i < properties.size(); i++) {
                    if (!properties.get(i).equals(otherMeal.getProperties().get(i))) {
                        return false;
                    }
                }
            }
        }
        return getId() == otherMeal.getId() && getName().equals(otherMeal.getName()) && getCategory() == otherMeal.getCategory();
    }

    public String getDcString() {
        return dcString;
    }

    public void setDcString(String dcString) {
        this.dcString = dcString;
    }

    //region Setter&Getter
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public ArrayList<String> getProperties() {
        return properties;
    }

    public void setProperties(ArrayList<String> properties) {
        this.properties = properties;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public boolean isSet() {
        return set;
    }

    public void setSet(boolean set) {
        this.set = set;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public ArrayList<MealInOrder> getSubMeals() {
        return subMeals;
    }

    public void setSubMeals(ArrayList<MealInOrder> subMeals) {
        this.subMeals = subMeals;
    }

    public String getPropertyString() {
        return propertyString;
    }

    private void setPropertyString() {
        // Only single dishes get text, as Name(a、b) or just the name; for sets it stays null.
        if (!isSet()) {
            if (properties.size() == 0) {
                propertyString = getName();
            } else {
                StringBuilder sb = new StringBuilder(getName());
                sb.append("(").append(properties.get(0));
                for (int i = 1; i < properties.size(); i++) {
                    sb.append("、").append(properties.get(i));
                }
                sb.append(")");
                propertyString = sb.toString();
            }
        }
    }

    public String getTag() {
        // Returns the first option that starts with *, without the star, or null for sets and for
        // dishes with no marked option.
        String tag = null;
        if (!isSet()) {
            for (String p : properties) {
                if (p.charAt(0) == '*') {
                    tag = p.substring(1);
                    break;
                }
            }
        }
        return tag;
    }

    public String getRefundAttributesString() {
        if (refundAttributesString == null) {
            String pString = getPropertyString();
            if (isSet()) {
                if (pString != null && !getName().equals(pString)) {
                    int index = pString.indexOf("：");
                    refundAttributesString = pString.substring(index + 2);
                }
            } else {
                // Joins every option not starting with * using 、, then drops the leading
                // separator: [Large, *Offer] gives Large.
                StringBuilder sb = new StringBuilder("");
                for (String p : properties) {
                    if (p.charAt(0) != '*') {
                        sb.append("、").append(p);
                    }
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(0);
                }
                refundAttributesString = sb.toString();
            }
        }
        return refundAttributesString;
    }

    public JSONArray getContentJson() {
        return contentJson;
    }

    public void setContentJson(JSONArray contentJson) {
        this.contentJson = contentJson;
    }

    /**
     * Built once; each call sets the sum to refund, so a retry sends the count chosen now.
     */
    public JSONObject getRefundJson(int sum) {
        // The same object is returned on every call, so a caller still holding an earlier result
        // sees the new sum too.
        if (refundJson == null) {
            refundJson = new JSONObject();
            try {
                refundJson.put("id", getId());
                refundJson.put("property", contentJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            refundJson.put("sum", sum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return refundJson;
    }

    public boolean isAbleToRefund() {
        return ableToRefund;
    }

    private void setAbleToRefund() {
        // A set is refundable unless any sub-dish carries the refunded or refund-pending marker; a
        // single dish also needs an id above 10.
        if (isSet()) {
            ableToRefund = true;
            for (MealInOrder subMeal : subMeals) {
                if (subMeal.getProperties().contains("【已退款】") || subMeal.getProperties().contains("【退款中】")) {
                    ableToRefund = false;
                    break;
                }
            }
        } else {
            ableToRefund = getId() > 10 && !getProperties().contains("【已退款】") && !getProperties().contains("【退款中】");
        }
    }

    public boolean isRefundingOrRefunded() {
        return refundingOrRefunded;
    }

    private void setRefundingOrRefunded() {
        // True when the dish, or for a set any sub-dish, carries either marker.
        if (isSet()) {
            refundingOrRefunded = false;
            for (MealInOrder subMeal : subMeals) {
                if (subMeal.getProperties().contains("【已退款】") || subMeal.getProperties().contains("【退款中】")) {
                    refundingOrRefunded = true;
                    break;
                }
            }
        } else {
            refundingOrRefunded = getProperties().contains("【已退款】") || getProperties().contains("【退款中】");
        }
    }

    //endregion

}
