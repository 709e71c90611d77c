/*
 * Models one line of the waiter's cart: either a single dish with chosen options or a set built
 * from other MealInCart objects, with a count, a full price and a price after the dish's own
 * offer. A single dish is built from a Meal plus one chosen option index per option group, and
 * each option's price is added to the base price. A set is built from single dishes grouped per
 * combo, and it folds their option surcharges or prices into its own total. Both constructors
 * record the total before applying the offer type. getPriceString and getJsonObject choose between
 * the two totals by asking the Waiter singleton whether the order carries a discount. equals
 * drives the merging of identical sub-dishes inside a set.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.DCType;
import com.calterex.braecowaiter.Enums.MealType;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealInCart {

    private String name;
    private String tag;
    /**
     * Amount of the dish's own offer, read from the Meal, and interpreted by dcType: SALE
     * subtracts it from the price, DISCOUNT keeps dc percent of the price, and getDcTag shows it
     * as tenths.
     */
    private int dc;
    private int limit;
    private int id;
    private int categoryId;
    /**
     * Base price of the Meal; only the single-dish constructor sets it, so getPropertyPrice there
     * returns just the option surcharges.
     */
    private double defaultPrice;
    /**
     * Price after options and, outside sets, after the offer type; a set computes its own from its
     * sub-dishes.
     */
    private double price;
    /**
     * Total before the dcType step; shown instead of priceString when the order has no discount.
     */
    private double noDiscountPrice;
    private String priceString;
    private int sum;
    private MealType mealType;
    private DCType dcType = DCType.NONE;
    private ArrayList<String> properties;
    /**
     * Sub-dishes of a set, one inner list per group of the Meal in the same order; the single-dish
     * constructor leaves it null.
     */
    private ArrayList<ArrayList<MealInCart>> meals;

    /**
     * Amount taken off by SALE; zero for every other type.
     */
    private double sale;
    /**
     * Amount saved by DISCOUNT, kept separately from the reduced price; zero for every other type.
     */
    private double discount;

    private String propertyString;

    //套餐中的单品及其数量
    private ArrayList<SubMealInCart> subMealsForSetInCart;

    /**
     * Builds a set line with count 1. meals needs one list per group of the Meal, each holding
     * sub-dishes built with inSet true, so that their price is base plus options with no offer
     * applied.
     */
    public MealInCart(Meal meal, ArrayList<ArrayList<MealInCart>> meals) {
        this.name = meal.getCName();
        this.tag = meal.getTag();
        this.dc = meal.getDc();
        this.dcType = meal.getDcType();
        this.limit = meal.getLimit();
        this.id = meal.getId();
        this.categoryId = meal.getCategoryId();
        this.sum = 1;
        this.mealType = meal.getMealType();
        this.meals = meals;

        subMealsForSetInCart = new ArrayList<>();

        // Only the two set types are priced here; each sub-dish's display text is rebuilt to
        // include its name, and each sub-dish is counted into subMealsForSetInCart.
        switch (mealType) {
            case STATIC: {
                price = meal.getPrice();
                for (int i = 0; i < meals.size(); i++) {
                    for (int j = 0; j < meals.get(i).size(); j++) {
                        MealInCart subMeal = meals.get(i).get(j);
                        subMeal.setPropertyString(true);
                        // Adds only what the chosen options cost on top of the sub-dish's base
                        // price.
                        price += subMeal.getPropertyPrice();

                        insertSubMeal(subMeal);
                    }
                }
                price += getDefaultPrice();
                break;
            }
            case SUM: {
                price = 0.0;
                // Group index i pairs the Meal's i-th group id, looked up in the application's
                // combo table, with the i-th list of chosen sub-dishes.
                for (int i = 0; i < meal.getGroups().size(); i++) {
                    Group group = CalterexWaiterApplication.combos.get(meal.getGroups().get(i));
                    double comboPrice = 0.0;
                    switch (group.getGroupType()) {
                        case STATIC_COMBO: {
                            for (int j = 0; j < meals.get(i).size(); j++) {
                                MealInCart subMeal = meals.get(i).get(j);
                                subMeal.setPropertyString(true);
                                comboPrice += subMeal.getPropertyPrice();

                                insertSubMeal(subMeal);
                            }
                            // Fixed combo: the group price is charged once per chosen sub-dish,
                            // plus their surcharges. Example: group price 10 and two sub-dishes
                            // with surcharges 2 and 0 give 10 * 2 + 2 = 22.
                            price += ((StaticCombo) group).getPrice() * meals.get(i).size() + comboPrice;
                            break;
                        }
                        case DISCOUNT_COMBO: {
                            for (int j = 0; j < meals.get(i).size(); j++) {
                                MealInCart subMeal = meals.get(i).get(j);
                                subMeal.setPropertyString(true);
                                comboPrice += subMeal.getPrice();

                                insertSubMeal(subMeal);
                            }
                            // Discount combo: the full sub-dish prices are scaled by the group's
                            // discount over 10000. Example: sub-dishes at 20 and 30 with a
                            // discount of 8500 give 50 * 8500 / 10000 = 42.5.
                            price += comboPrice * ((DiscountCombo) group).getDiscount() / (10 * 1000);
                            break;
                        }
                    }
                }
                break;
            }
        }

        // Taken before the offer step, so the total without the offer stays available.
        noDiscountPrice = price;
        // HALF and LIMIT leave the price unchanged; they affect only the tag text and, for HALF,
        // the H prefix in the JSON.
        switch (dcType) {
            case NONE:
            case HALF:
            case LIMIT: {
                priceString = CalterexWaiterUtils.getShortPrice(price);
                break;
            }
            case SALE: {
                sale = meal.getDc();
                price -= sale;
                priceString = CalterexWaiterUtils.getShortPrice(price);
                break;
            }
            case DISCOUNT: {
                // Example: price 40 and dc 80 give a saving of 40 - 32 = 8 and a new price of 40 *
                // 0.8 = 32.
                discount = price - price * meal.getDc() / 100.0;
                price *= 1.0f * meal.getDc() / 100.0f;
                priceString = CalterexWaiterUtils.getShortPrice(price);
                break;
            }
        }
    }

    /**
     * Counts a sub-dish into subMealsForSetInCart. If equals matches an earlier entry (same id and
     * same options), that entry's count is raised instead, so two identical drinks show once with
     * a count of 2.
     */
    public void insertSubMeal(MealInCart mealInCart) {
        boolean exist = false;
        for (int i = 0; i < subMealsForSetInCart.size(); i++) {
            if (subMealsForSetInCart.get(i).mealInCart.equals(mealInCart)) {
                subMealsForSetInCart.get(i).sum++;
                exist = true;
                break;
            }
        }
        if (!exist) {
            subMealsForSetInCart.add(new SubMealInCart(mealInCart, 1));
        }
    }


    /**
     * 用于套餐中的单品存储
     */
    public class SubMealInCart {
        public SubMealInCart(MealInCart mealInCart, int sum) {
            this.mealInCart = mealInCart;
            this.sum = sum;
        }

        /**
         * The dish reference is stored as passed, not copied; sum is how many times this dish
         * appears in the set.
         */
        public MealInCart mealInCart;
        public int sum;
    }

    /**
     * Builds a single dish with count 1. selectedProperty[i] is the chosen option's index within
     * the Meal's i-th option group, so it needs an entry for every group, and each index must
     * exist in that group. With inSet true, the offer step is skipped and priceString stays unset,
     * so price stays base plus options for the enclosing set.
     */
    public MealInCart(Meal meal, int[] selectedProperty, boolean inSet) {
        this.name = meal.getCName();
        this.tag = meal.getTag();
        this.dc = meal.getDc();
        this.limit = meal.getLimit();
        this.id = meal.getId();
        this.categoryId = meal.getCategoryId();
        this.sum = 1;
        this.defaultPrice = meal.getPrice();
        this.dcType = meal.getDcType();
        this.mealType = meal.getMealType();

        this.price = meal.getPrice();
        properties = new ArrayList<>();

        for (int i = 0; i < meal.getGroups().size(); i++) {
            // Example: a base of 15 with options costing 2 and 3 gives price 20 and a
            // getPropertyPrice of 5.
            PropertyContent propertyContent = CalterexWaiterApplication.properties.get(meal.getGroups().get(i)).getContent().get(selectedProperty[i]);
            properties.add(propertyContent.getName());
            price += propertyContent.getPrice();
        }

        noDiscountPrice = price;

        // Runs before the offer step; the text depends only on the name and options.
        setPropertyString(inSet);

        if (!inSet) {
            switch (dcType) {
                case NONE:
                case HALF:
                case LIMIT: {
                    priceString = CalterexWaiterUtils.getShortPrice(price);
                    break;
                }
                case SALE: {
                    sale = meal.getDc();
                    price -= sale;
                    priceString = CalterexWaiterUtils.getShortPrice(price);
                    break;
                }
                case DISCOUNT: {
                    discount = price - price * meal.getDc() / 100.0;
                    price *= 1.0f * meal.getDc() / 100.0f;
                    priceString = CalterexWaiterUtils.getShortPrice(price);
                    break;
                }
            }
        }

    }

    /**
     * 获取JSONObject
     */
    public JSONObject getJsonObject() {
        // Builds the order payload: id, m for the price text, s for the count and p for the
        // contents. A JSONException stops the filling, and the partly built object is still
        // returned.
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", getId());
            // With an order-wide discount the reduced price text is sent, prefixed with H for
            // second-half-price dishes; otherwise the total without the offer is sent.
            if (Waiter.getInstance().isOrderHasDiscount()) {
                jo.put("m", DCType.HALF.equals(getDcType()) ? "H" + priceString : priceString);
            } else {
                jo.put("m", CalterexWaiterUtils.getShortPrice(noDiscountPrice));
            }
            jo.put("s", getSum());
            JSONArray contentJsonArray = new JSONArray();
            // A set sends p as one array per group of {id, p} objects, listing each chosen
            // sub-dish separately rather than the merged counts; a single dish sends its option
            // names.
            if (isSet()) {
                JSONArray subMealsJsonArray, subMealPropertiesJsonArray;
                JSONObject subMealObject;
                ArrayList<String> subMealProperties;
                for (int i = 0; i < meals.size(); i++) {
                    subMealsJsonArray = new JSONArray();
                    for (int k = 0; k < meals.get(i).size(); k++) {
                        subMealObject = new JSONObject();
                        subMealObject.put("id", meals.get(i).get(k).getId());
                        subMealProperties = meals.get(i).get(k).getProperties();
                        subMealPropertiesJsonArray = new JSONArray();
                        for (int p = 0; p < subMealProperties.size(); p++) {
                            subMealPropertiesJsonArray.put(p, subMealProperties.get(p));
                        }
                        subMealObject.put("p", subMealPropertiesJsonArray);
                        subMealsJsonArray.put(k, subMealObject);
                    }
                    contentJsonArray.put(i, subMealsJsonArray);
                }
            } else {
                for (int i = 0; i < properties.size(); i++) {
                    contentJsonArray.put(i, properties.get(i));
                }
            }

            jo.put("p", contentJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public boolean equals(Object o) {
        // Matches by id and then, for sets, by every sub-dish of every group in order,
        // recursively; for single dishes, by option names in order. The argument is cast without a
        // type check, and the loops run over this object's sizes, so the other object needs at
        // least as many groups or options. Any other meal type with the same id counts as equal.
        MealInCart m = (MealInCart) o;
        if (m.getId() != getId()) {
            return false;
        } else {
            switch (getMealType()) {
                case SUM:
                case STATIC: {
                    for (int i = 0; i < meals.size(); i++) {
                        if (meals.get(i).size() != m.getMeals().get(i).size()) {
                            return false;
                        }
                        for (int j = 0; j < meals.get(i).size(); j++) {
                            if (!meals.get(i).get(j).equals(m.getMeals().get(i).get(j))) {
                                return false;
                            }
                        }
                    }
                    break;
                }
                case NORMAL: {
                    for (int i = 0; i < properties.size(); i++) {
                        if (!properties.get(i).equals(m.getProperties().get(i))) {
                            return false;
                        }
                    }
                    break;
                }
                default: {
                    return true;
                }
            }
            return true;
        }
    }

    /**
     * Returns the count after the increment.
     */
    public int add() {
        return ++sum;
    }

    /**
     * Returns the count after the decrement; there is no lower bound, so callers decide what zero
     * means.
     */
    public int reduce() {
        return --sum;
    }

    /**
     * Yields just the option surcharges only while the price has no offer applied, which the inSet
     * constructor ensures.
     */
    public double getPropertyPrice() {
        return getPrice() - getDefaultPrice();
    }

    /**
     * Badge text for the dish's offer; null for NONE. DISCOUNT shows dc in tenths with one
     * decimal, so dc 85 gives 8.5折.
     */
    public String getDcTag() {
        String dcTag = null;
        switch (getDcType()) {
            case HALF: {
                dcTag = "第二份半价";
                break;
            }
            case LIMIT: {
                dcTag = "限量" + getLimit() + "份";
                break;
            }
            case SALE: {
                dcTag = "减" + getDc() + "元";
                break;
            }
            case DISCOUNT: {
                dcTag = String.format(Locale.getDefault(), "%1.1f", 1.0f * getDc() / 10) + "折";
                break;
            }
        }
        return dcTag;
    }

    //region Setter && Getter!!!

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getDc() {
        return dc;
    }

    public void setDc(int dc) {
        this.dc = dc;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isSet() {
        return MealType.STATIC.equals(getMealType()) || MealType.SUM.equals(getMealType());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public double getDefaultPrice() {
        return defaultPrice;
    }

    public void setDefaultPrice(double defaultPrice) {
        this.defaultPrice = defaultPrice;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getNoDiscountPrice() {
        return noDiscountPrice;
    }

    public void setNoDiscountPrice(double noDiscountPrice) {
        this.noDiscountPrice = noDiscountPrice;
    }

    public String getPriceString() {
        // The choice is made at call time from the Waiter's current discount flag, so the same
        // line can show different text after that flag changes.
        return Waiter.getInstance().isOrderHasDiscount() ? priceString : CalterexWaiterUtils.getShortPrice(noDiscountPrice);
    }

    public void setPriceString(String priceString) {
        this.priceString = priceString;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public MealType getMealType() {
        return mealType;
    }

    public void setMealType(MealType mealType) {
        this.mealType = mealType;
    }

    public DCType getDcType() {
        return dcType;
    }

    public void setDcType(DCType dcType) {
        this.dcType = dcType;
    }

    public ArrayList<String> getProperties() {
        return properties;
    }

    public void setProperties(ArrayList<String> properties) {
        this.properties = properties;
    }

    public ArrayList<ArrayList<MealInCart>> getMeals() {
        return meals;
    }

    public void setMeals(ArrayList<ArrayList<MealInCart>> meals) {
        this.meals = meals;
    }

    public double getSale() {
        return sale;
    }

    public double getDiscount() {
        return discount;
    }

    public ArrayList<SubMealInCart> getSubMealsForSetInCart() {
        return subMealsForSetInCart;
    }

    public void setSubMealsForSetInCart(ArrayList<SubMealInCart> subMealsForSetInCart) {
        this.subMealsForSetInCart = subMealsForSetInCart;
    }

    public String getPropertyString() {
        return propertyString;
    }

    /**
     * Inside a set the text starts with the dish name and puts the options in brackets, so Tea
     * with Large and Hot becomes Tea(Large、Hot). On its own it is just Large、Hot, or empty when
     * there are no options. It reads properties, which only the single-dish constructor fills.
     */
    public void setPropertyString(boolean inSet) {
        if (inSet) {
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
        } else {
            if (properties.size() == 0) {
                propertyString = "";
            } else {
                StringBuilder sb = new StringBuilder("");
                sb.append(properties.get(0));
                for (int i = 1; i < properties.size(); i++) {
                    sb.append("、").append(properties.get(i));
                }
                propertyString = sb.toString();
            }
        }
    }
    //endregion

}
