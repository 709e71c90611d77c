/*
 * Represents a menu item parsed from JSON, carrying its price, discount settings (dc type, dc
 * amount, limit), group ids and required ids. Display prices depend on
 * Waiter.getInstance().isOrderHasDiscount(): the no-argument getPriceString applies the dc only to
 * NORMAL meals and caches the text, while the three-argument overload recomputes each call with a
 * property surcharge, a set flag and a final multiplier. isNoChoice and getMinPropertyPrice
 * resolve group ids through the properties and combos maps in CalterexWaiterApplication, and
 * getCategoryName searches allCategories, so those must be filled before these methods are called.
 * getNormalInEdit and getSetInEdit copy the fields into editing objects.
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

public
class Meal {
    private int id = -1;
    private DCType dcType = DCType.NONE;
    private int dc = -1;
    private int limit = -1;
    /**
     * dc, limit and price default to -1 when the JSON omits them, so price arithmetic on an
     * unparsed meal works from -1.
     */
    private double price = -1;
    private MealType mealType = MealType.NONE;
    private String cName = null;
    private String eName = null;
    private String tag = null;
    private String detail = null;
    private ArrayList<Integer> groups = new ArrayList<>();
    private ArrayList<Integer> require = new ArrayList<>();
    private boolean able = true;
    private String picture = null;
    private int like = 0;
    private boolean visible = true;
    /**
     * priceString, originalPriceString, noChoice and categoryName are caches filled on first use;
     * no setter clears them, so later changes to price, dc, groups or category do not reach values
     * already computed.
     */
    private String priceString = null;
    private String originalPriceString = null;
    private Boolean noChoice = null;
    private String categoryName = null;
    /**
     * Never read from JSON, so it stays 0 unless setCategoryId is called.
     */
    private int categoryId;
    private int heat = 0;
    private int order = 0;

    public
    Meal() {
    }

    public
    Meal(int id, String name) {
        this.id = id;
        this.cName = name;
    }

    public
    Meal(JSONObject json) {
        // JSON keys map to fields under different names: name to cName, name2 to eName, dc_num to
        // limit, default_price to price and sum_order to heat. A JSONException ends parsing at the
        // failing key and leaves the remaining fields at their defaults.
        try {
            if (json.has("id")) {
                setId(json.getInt("id"));
            }
            if (json.has("name")) {
                setCName(json.getString("name"));
            }
            if (json.has("name2")) {
                setEName(json.getString("name2"));
            }
            if (json.has("tag")) {
                setTag(json.getString("tag"));
            }
            if (json.has("like")) {
                setLike(json.getInt("like"));
            }
            if (json.has("type")) {
                setMealType(json.getString("type"));
            }
            if (json.has("dc_type")) {
                setDcType(json.getString("dc_type"));
            }
            if (json.has("dc")) {
                setDc(json.getInt("dc"));
            }
            if (json.has("dc_num")) {
                setLimit(json.getInt("dc_num"));
            }
            if (json.has("groups")) {
                setGroups(json.getJSONArray("groups"));
            }
            if (json.has("require")) {
                setRequire(json.getJSONArray("require"));
            }
            if (json.has("pic")) {
                setPicture(json.getString("pic"));
            }
            if (json.has("detail")) {
                setDetail(json.getString("detail"));
            }
            if (json.has("able")) {
                setAble(json.getBoolean("able"));
            }
            if (json.has("default_price")) {
                setPrice(json.getDouble("default_price"));
            }
            if (json.has("visible")) {
                setVisible(json.getBoolean("visible"));
            }
            if (json.has("sum_order")) {
                setHeat(json.getInt("sum_order"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public
    String toString() {
        return "Meal={" +
                "id" + "=" + getId() +
                ", cname" + "=" + getCName() +
                ", ename" + "=" + getEName() +
                ", tag" + "=" + getTag() +
                ", like" + "=" + getLike() +
                ", meal_type" + "=" + getMealType() +
                ", dc_type" + "=" + getDcType() +
                ", dc" + "=" + getDc() +
                ", limit" + "=" + getLimit() +
                ", heat" + "=" + getHeat() +
                ", groups" + "=" + CalterexWaiterUtils.arrayToString(getGroups()) +
                ", require" + "=" + CalterexWaiterUtils.arrayToString(getRequire()) +
                ", pic" + "=" + getPicture() +
                ", detail" + "=" + getDetail() +
                ", able" + "=" + isAble() +
                ", price" + "=" + getPrice() +
                ", visible" + "=" + isVisible() +
                "}";
    }

    public
    NormalInEdit getNormalInEdit() {
        // The final flag is true only for the COMBO_ONLY dc type; the groups list is passed as the
        // same instance, not a copy.
        return new NormalInEdit(
                getId(),
                getPicture(),
                getCName(),
                getEName(),
                getPrice(),
                getDc(),
                getDcType(),
                getGroups(),
                getTag(),
                getDetail(),
                getCategoryId(),
                getCategoryName(),
                DCType.COMBO_ONLY.equals(getDcType())
        );
    }

    public
    SetInEdit getSetInEdit() {
        // Unlike the normal variant, it also passes the meal type and required ids and has no
        // combo-only flag.
        return new SetInEdit(
                getId(),
                getPicture(),
                getCName(),
                getEName(),
                getMealType(),
                getPrice(),
                getDc(),
                getDcType(),
                getGroups(),
                getRequire(),
                getTag(),
                getDetail(),
                getCategoryId(),
                getCategoryName()
        );
    }

    @Override
    public
    Meal clone() {
        // Shallow copy: groups and require lists are shared with the original, while categoryId,
        // heat, order and every cache are left at their defaults, so the clone recomputes its
        // price strings and category name.
        Meal meal = new Meal();
        meal.setId(getId());
        meal.setCName(getCName());
        meal.setEName(getEName());
        meal.setTag(getTag());
        meal.setLike(getLike());
        meal.setMealType(getMealType());
        meal.setDcType(getDcType());
        meal.setDc(getDc());
        meal.setLimit(getLimit());
        meal.setGroups(getGroups());
        meal.setRequire(getRequire());
        meal.setPicture(getPicture());
        meal.setDetail(getDetail());
        meal.setAble(isAble());
        meal.setPrice(getPrice());
        meal.setVisible(isVisible());
        return meal;
    }

    public
    boolean isSet() {
        // Only STATIC and SUM meal types count as sets; NORMAL and NONE do not.
        return MealType.STATIC.equals(getMealType()) || MealType.SUM.equals(getMealType());
    }

    /**
     * 获取这个meal的价格（首次计算后缓存）
     */
    public
    String getPriceString() {
        // Computed once; after that, changes to the order's discount state are not reflected.
        if (priceString == null) {
            if (Waiter.getInstance().isOrderHasDiscount()) {
                double priceDouble = getPrice();
                switch (getMealType()) {
                    case NORMAL:
                        switch (getDcType()) {
                            case SALE:
                                // A flat reduction, e.g. price 30 with dc 5 gives 25.
                                priceDouble = getPrice() - getDc();
                                break;

                            case DISCOUNT:
                                // dc is a percentage, e.g. price 30 with dc 80 gives 30 * 80 / 100
                                // = 24.
                                priceDouble = getPrice() * getDc() / 100.0;
                                break;

                            case HALF:
                            case LIMIT:
                            default:
                                break;
                        }
                        break;

                    case STATIC:
                    case SUM:
                    default:
                        break;
                }
                // STATIC and SUM meals, and NORMAL meals with HALF, LIMIT or other dc types, keep
                // the plain price here.
                priceString = CalterexWaiterUtils.getShortPrice(priceDouble);
            } else {
                // Without an order discount the text matches the original price, which is cached
                // as well.
                priceString = getOriginalPrice();
            }
        }
        return priceString;
    }

    public
    String getPriceString(double property, boolean isInSet, double dcToAdd) {
        // The property surcharge is added before any discount, e.g. price 20 plus 3 with DISCOUNT
        // dc 90 gives 23 * 0.9 = 20.7, and dcToAdd then scales that result (1 leaves it
        // unchanged).
        double priceDouble = getPrice() + property;
        // Meals inside a set skip their own dc; only the dcToAdd multiplier applies to them.
        if (!isInSet && Waiter.getInstance().isOrderHasDiscount()) {
            switch (getMealType()) {
                case NORMAL:
                    switch (getDcType()) {
                        case SALE:
                            priceDouble -= getDc();
                            break;

                        case DISCOUNT:
                            priceDouble *= getDc() / 100f;
                            break;

                        case HALF:
                        case LIMIT:
                        default:
                            break;
                    }
                    break;

                case STATIC:
                case SUM:
                default:
                    break;
            }
        }
        return CalterexWaiterUtils.getShortPrice(priceDouble * dcToAdd);
    }

    public
    String getQi() {
        // Sets get the 起 suffix next to their price, since their listed price is a starting price;
        // other meals get an empty string.
        return isSet() ? "起" : "";
    }

    public
    boolean showOriginalPrice() {
        // Only NORMAL meals with SALE or DISCOUNT show a struck original price, and only while the
        // order has discounts, mirroring the cases where getPriceString changes the price.
        switch (getMealType()) {
            case NORMAL:
                switch (getDcType()) {
                    case SALE:
                    case DISCOUNT:
                        return Waiter.getInstance().isOrderHasDiscount();

                    case HALF:
                    case LIMIT:
                    default:
                        break;
                }
                break;

            case STATIC:
            case SUM:
            default:
                break;
        }
        return false;
    }

    public
    String getOriginalPrice() {
        if (originalPriceString == null) {
            // Cached on first call, so later setPrice calls do not change it.
            originalPriceString = CalterexWaiterUtils.getShortPrice(getPrice());
        }
        return originalPriceString;
    }

    public
    String getDcTag() {
        // SALE shows the amount off, e.g. dc 5 gives 减5元; DISCOUNT divides by 10, so dc 85 shows
        // "8.5" with the 折 suffix; LIMIT shows the limit count; any other type returns null.
        switch (getDcType()) {
            case SALE:
                return "减" + getDc() + "元";

            case DISCOUNT:
                return String.format(Locale.getDefault(), "%1.1f", getDc() / 10f) + "折";

            case HALF:
                return "第二份半价";

            case LIMIT:
                return "限量" + getLimit() + "份";
        }
        return null;
    }

    public
    boolean isNoChoice() {
        // A meal has a choice when any of its groups holds more than one entry; NORMAL meals look
        // groups up in properties, STATIC and SUM in combos, and NONE meals are always no-choice.
        // Each group id must be present in the map it is looked up in.
        if(noChoice == null) {
            boolean hasChoice = false;
            switch (getMealType()) {
                case NORMAL:
                    for(Integer id : groups) {
                        if (CalterexWaiterApplication.properties.get(id).getContentSize() > 1) {
                            hasChoice = true;
                            break;
                        }
                    }
                    break;

                case STATIC:
                    for(Integer id : groups) {
                        if (CalterexWaiterApplication.combos.get(id).getContentSize() > 1) {
                            hasChoice = true;
                            break;
                        }
                    }
                    break;

                case SUM:
                    for(Integer id : groups) {
                        if (CalterexWaiterApplication.combos.get(id).getContentSize() > 1) {
                            hasChoice = true;
                            break;
                        }
                    }
                    break;

                case NONE:
                default:
                    break;

            }
            noChoice = !hasChoice;
        }
        return noChoice;
    }

    public
    double getMinPropertyPrice() {
        // Adds the cheapest option of each property group, e.g. groups with option prices {2, 5}
        // and {0, 1} give 2 + 0 = 2; a group with no options adds 0, which is why Double.MAX_VALUE
        // is reset below.
        double price = 0d;
        for(Integer id : groups) {
            Property property = CalterexWaiterApplication.properties.get(id);
            double propertyDouble = Double.MAX_VALUE;
            for(PropertyContent propertyContent : property.getContent()) {
                propertyDouble = Math.min(propertyDouble, propertyContent.getPrice());
            }
            if (propertyDouble == Double.MAX_VALUE) {
                propertyDouble = 0;
            }
            price += propertyDouble;
        }
        return price;
    }

    public
    String getCategoryName() {
        // If no category matches, categoryName stays null and the search repeats on every call.
        if (categoryName == null) {
            setCategoryName();
        }
        return categoryName;
    }

    public
    void setCategoryName() {
        // Matches on categoryId, which is 0 unless set, and keeps the first category with that id.
        for (Category c : CalterexWaiterApplication.allCategories) {
            if (c.getId() == getCategoryId()) {
                categoryName = c.getName();
                return;
            }
        }
    }

    public
    int getId() {
        return id;
    }

    public
    void setId(int id) {
        this.id = id;
    }

    public
    DCType getDcType() {
        return dcType;
    }

    public
    void setDcType(DCType dcType) {
        this.dcType = dcType;
    }

    public
    void setDcType(String dcTypeString) {
        // Converts the JSON string through DCType.value, which decides the result for unrecognised
        // strings.
        this.dcType = DCType.value(dcTypeString);
    }

    public
    int getDc() {
        return dc;
    }

    public
    void setDc(int dc) {
        this.dc = dc;
    }

    public
    double getPrice() {
        return price;
    }

    public
    void setPrice(double price) {
        this.price = price;
    }

    public
    MealType getMealType() {
        return mealType;
    }

    public
    void setMealType(MealType mealType) {
        this.mealType = mealType;
    }

    public
    void setMealType(String mealTypeString) {
        this.mealType = MealType.value(mealTypeString);
    }

    public
    String getCName() {
        return cName;
    }

    public
    void setCName(String cName) {
        this.cName = cName;
    }

    public
    String getEName() {
        return eName;
    }

    public
    void setEName(String eName) {
        this.eName = eName;
    }

    public
    String getTag() {
        return tag;
    }

    public
    void setTag(String tag) {
        this.tag = tag;
    }

    public
    String getDetail() {
        return detail;
    }

    public
    void setDetail(String detail) {
        this.detail = detail;
    }

    public
    ArrayList<Integer> getGroups() {
        return groups;
    }

    public
    void setGroups(ArrayList<Integer> groups) {
        this.groups = groups;
    }

    public
    void setGroups(JSONArray array) {
        // The list is replaced before parsing, so a bad element leaves only the ids read before
        // it.
        this.groups = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                groups.add(array.getInt(i));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public
    ArrayList<Integer> getRequire() {
        return require;
    }

    public
    void setRequire(ArrayList<Integer> require) {
        this.require = require;
    }

    public
    void setRequire(JSONArray array) {
        // Same partial-list rule as setGroups when an element is not an integer.
        this.require = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                require.add(array.getInt(i));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public
    boolean isAble() {
        return able;
    }

    public
    void setAble(boolean able) {
        this.able = able;
    }

    public
    String getPicture() {
        return picture;
    }

    public
    void setPicture(String picture) {
        this.picture = picture;
    }

    public
    int getLike() {
        return like;
    }

    public
    void setLike(int like) {
        this.like = like;
    }

    public
    int getLimit() {
        return limit;
    }

    public
    void setLimit(int limit) {
        this.limit = limit;
    }

    public
    int getCategoryId() {
        return categoryId;
    }

    public
    void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public
    boolean isVisible() {
        return visible;
    }

    public
    void setVisible(boolean visible) {
        this.visible = visible;
    }

    public
    int getHeat() {
        return heat;
    }

    public
    void setHeat(int heat) {
        this.heat = heat;
    }

    public
    int getOrder() {
        return order;
    }

    public
    void setOrder(int order) {
        this.order = order;
    }
}
