/*
 * Holds one menu category and sorts its meals into several lists that only the constructors fill:
 * every meal, every menu meal, meals visible on the menu, set meals and normal meals. Most
 * categories are parsed from a JSON object whose dishes array gives each meal its order and its
 * category id. The ALL_SET constructor instead gathers the set meals of every category already
 * loaded into the application-wide list. Display code then reorders the visible list by heat or by
 * order, and the combo settings filter the set and normal lists by a name key. Setters replace one
 * list and leave the others as they were.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.CategoryType;
import com.calterex.braecowaiter.Enums.DCType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类
 */
public class Category {
    /**
     * Stays 0 when the JSON has no "id"; the ALL_SET category uses -1.
     */
    private int id;
    private String name;
    /**
     * Cache filled by getCategoryShownName on its first call.
     */
    private String shownName = null;
    private String picture = null;
    /**
     * 全部的meal
     */
    private ArrayList<Meal> allMeals = new ArrayList<>();
    /**
     * 仅包括菜单中可见的meal
     */
    private ArrayList<Meal> menuVisibleMeals = new ArrayList<>();
    /**
     * The JSON and ALL_SET constructors add every meal here as well as to allMeals, hidden and
     * unable ones included.
     */
    private ArrayList<Meal> menuMeals = new ArrayList<>();

    /**
     * Only the CategoryType constructor changes this default.
     */
    private CategoryType categoryType = CategoryType.ONLINE;
    // 分类是否显示在套餐组子定价料理的设置中
    private boolean shownInSetGroupSubMealSettings = true;

    // 以下仅用来储存非精选套餐料理，显示在Combo设置中
    private ArrayList<Meal> normalMeals = new ArrayList<>();
    /**
     * Replaced wholesale by setSelectedNormalMeals and empty until that is first called;
     * selectedSetMeals works the same way.
     */
    private ArrayList<Meal> selectedNormalMeals = new ArrayList<>();
    // 以下仅用来储存精选套餐料理，显示在Combo设置中
    private ArrayList<Meal> setMeals = new ArrayList<>();
    private ArrayList<Meal> selectedSetMeals = new ArrayList<>();

    /**
     * Only the JSON constructor clears this, on its first non-set meal, so a category with no
     * dishes, or one built any other way, reports true.
     */
    private boolean isAllSet = true;

    /**
     * 构造函数的参数不包含meal的链表
     */
    public Category(int id, String name, String picture) {
        this.id = id;
        this.name = name;
        this.picture = picture;
        // No meals are given, so there is nothing to offer in the sub-meal settings.
        shownInSetGroupSubMealSettings = false;
    }

    public Category(int id, String name, ArrayList<Meal> meals) {
        this.id = id;
        this.name = name;
        // The given list becomes allMeals itself; the menu, set and normal lists stay empty and
        // the settings flag keeps its default true.
        this.allMeals = meals;
    }

    /**
     * ONLINE is rejected. ALL_SET gathers the sets of every category in
     * CalterexWaiterApplication.allCategories, so that list must be filled first. Any other type
     * gives an empty category with id 0 and no name.
     */
    public Category(CategoryType categoryType) {
        this.categoryType = categoryType;
        switch (categoryType) {
            case ONLINE:
                throw new IllegalArgumentException("Can't use CategoryType.ONLINE to construct a category");
            case ALL_SET:
                // Reads the list at construction time, so categories loaded later are not
                // included.
                for (Category c : CalterexWaiterApplication.allCategories) {
                    for (Meal m : c.getAllMeals()) {
                        if (m.isSet()) {
                            // One clone per set goes into allMeals, menuMeals and setMeals.
                            Meal set = m.clone();
                            allMeals.add(set);
                            menuMeals.add(set);
                            setMeals.add(set);
                            if (m.isAble()) {
                                // Here only isAble is checked; the JSON constructor also requires
                                // isVisible for sets.
                                menuVisibleMeals.add(m);
                            }
                        }
                    }
                }
                setId(-1);
                setName("*套餐推荐");
                setPicture(CalterexWaiterData.ALL_SET_CATEGORY_PICTURE);
                setShownInSetGroupSubMealSettings(false);
                break;
            default:
                break;
        }

    }

    public Category(JSONObject jsonObject) {
        try {
            // The id must be read before the dishes, because each meal takes its category id from
            // getId(); with no "id", every meal gets 0.
            if (jsonObject.has("id")) {
                setId(jsonObject.getInt("id"));
            }
            if (jsonObject.has("name")) {
                setName(jsonObject.getString("name"));
            }
            if (jsonObject.has("pic")) {
                setPicture(jsonObject.getString("pic"));
            }
            // 处理dishes
            if (jsonObject.has("dishes")) {
                JSONArray dishesJson = jsonObject.getJSONArray("dishes");
                for (int i = 0; i < dishesJson.length(); i++) {
                    Meal meal = new Meal(dishesJson.getJSONObject(i));
                    // The index in the dishes array becomes the meal's order, which sortOrder
                    // later restores.
                    meal.setOrder(i);
                    meal.setCategoryId(getId());
                    allMeals.add(meal);
                    menuMeals.add(meal);
                    // A set is menu-visible only if visible and able; a normal meal needs to be
                    // able and not COMBO_ONLY, and its visible flag is not checked.
                    if (meal.isSet()) {
                        setMeals.add(meal);
                        if (meal.isVisible() && meal.isAble()) {
                            menuVisibleMeals.add(meal);
                        }
                    } else {
                        isAllSet = false;
                        normalMeals.add(meal);
                        if (meal.isAble() && !DCType.COMBO_ONLY.equals(meal.getDcType())) {
                            menuVisibleMeals.add(meal);
                        }
                    }
                }
                // True only when at least one normal meal was parsed.
                setShownInSetGroupSubMealSettings(!normalMeals.isEmpty());
            } else {
                setShownInSetGroupSubMealSettings(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CategoryInEdit getCategoryInEdit() {
        return new CategoryInEdit(getId(), getName(), getPicture());
    }

    @Override
    public String toString() {
        String categoryString = "Category={id=" + getId() + ", " + "name=" + getName() + ", " + "pic=" + getPicture() + ", " + "category_type=" + getCategoryType() + ", " + "shown_in_combo＝" + isShownInSetGroupSubMealSettings();
        categoryString += ", allMeal=" + getMealsId(allMeals) + ", ";
        categoryString += "menuVisibleMeals=" + getMealsId(menuVisibleMeals) + ", ";
        categoryString += "menuMeals=" + getMealsId(menuMeals) + ", ";
        // The comboMeals label prints the normalMeals list.
        categoryString += "comboMeals=" + getMealsId(normalMeals) + "}";
        return categoryString;
    }

    public void sortHeat() {

        // Sorts only menuVisibleMeals, highest heat first; equal heats keep their current relative
        // order because Collections.sort is stable.
        Collections.sort(menuVisibleMeals, new Comparator<Meal>() {
            @Override
            public int compare(Meal lhs, Meal rhs) {
                if (lhs.getHeat() < rhs.getHeat()) {
                    return 1;
                } else if (lhs.getHeat() > rhs.getHeat()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

    }

    public void sortOrder() {

        // Sorts only menuVisibleMeals by ascending order, which puts JSON-parsed meals back in
        // dishes-array order after sortHeat.
        Collections.sort(menuVisibleMeals, new Comparator<Meal>() {
            @Override
            public int compare(Meal lhs, Meal rhs) {
                if (lhs.getOrder() < rhs.getOrder()) {
                    return -1;
                } else if (lhs.getOrder() > rhs.getOrder()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

    }

    /**
     * Inserts a line break before the fifth Chinese character, so a name of six Chinese characters
     * becomes four, a break, then two; a name with four or fewer is unchanged, and other
     * characters stay where they are without being counted. The result is cached, so it reflects
     * the name at the first call.
     */
    public String getCategoryShownName() {
        if (shownName == null) {
            shownName = name;
            int numberOfChinese = 0;
            for (int i = 0; i < name.length(); i++) {
                if (CalterexWaiterUtils.isChinese(name.charAt(i))) {
                    numberOfChinese++;
                }
                if (numberOfChinese == 5) {
                    shownName = name.substring(0, i) + "\n" + name.substring(i);
                    break;
                }
            }
        }
        return shownName;
    }

    public boolean isAllSet() {
        return isAllSet;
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

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public ArrayList<Meal> getAllMeals() {
        return allMeals;
    }

    public void setAllMeals(ArrayList<Meal> allMeals) {
        this.allMeals = allMeals;
    }

    public ArrayList<Meal> getMenuVisibleMeals() {
        return menuVisibleMeals;
    }

    public void setMenuVisibleMeals(ArrayList<Meal> menuVisibleMeals) {
        this.menuVisibleMeals = menuVisibleMeals;
    }

    public ArrayList<Meal> getMenuMeals() {
        return menuMeals;
    }

    public void setMenuMeals(ArrayList<Meal> menuMeals) {
        this.menuMeals = menuMeals;
    }

    public CategoryType getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(CategoryType categoryType) {
        this.categoryType = categoryType;
    }

    public boolean isShownInSetGroupSubMealSettings() {
        return shownInSetGroupSubMealSettings;
    }

    public void setShownInSetGroupSubMealSettings(boolean shownInSetGroupSubMealSettings) {
        this.shownInSetGroupSubMealSettings = shownInSetGroupSubMealSettings;
    }

    /**
     * Counts setMeals, which the JSON constructor fills with sets and the ALL_SET constructor with
     * clones.
     */
    public int getSetNumber() {
        return setMeals.size();
    }

    public int getNormalNumber() {
        return normalMeals.size();
    }

    public ArrayList<Meal> getNormalMeals() {
        return normalMeals;
    }

    /**
     * An empty key keeps every normal meal; otherwise a meal is kept when its Chinese name
     * contains the key, in normalMeals order.
     */
    public void setSelectedNormalMeals(String key) {
        selectedNormalMeals = new ArrayList<>();
        for (Meal m : normalMeals) {
            if ("".equals(key) || m.getCName().contains(key)) {
                selectedNormalMeals.add(m);
            }
        }
    }

    public ArrayList<Meal> getSelectedNormalMeals() {
        return selectedNormalMeals;
    }

    public ArrayList<Meal> getSelectedSetMeals() {
        return selectedSetMeals;
    }

    /**
     * The same filter as setSelectedNormalMeals, applied to setMeals.
     */
    public void setSelectedSetMeals(String key) {
        selectedSetMeals = new ArrayList<>();
        for (Meal m : setMeals) {
            if ("".equals(key) || m.getCName().contains(key)) {
                selectedSetMeals.add(m);
            }
        }
    }

    public ArrayList<Meal> getSetMeals() {
        return setMeals;
    }

    public void setSetMeals(ArrayList<Meal> setMeals) {
        this.setMeals = setMeals;
    }

    /**
     * Builds a bracketed, comma-separated id list, such as "[3, 7]", or "[]" for an empty list.
     */
    public String getMealsId(ArrayList<Meal> meals) {
        StringBuilder result = new StringBuilder("[");
        for (int i = 0; i < meals.size(); i++) {
            if (i > 0) {
                result.append(", ").append(meals.get(i).getId());
            } else {
                result.append(meals.get(i).getId());
            }
        }
        result.append("]");
        return result.toString();
    }

}
