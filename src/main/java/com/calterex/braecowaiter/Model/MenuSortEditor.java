/*
 * Holds one category's meals for reordering. reset() places every non-COMBO_ONLY meal first and
 * the COMBO_ONLY meals after them, and saves the starting id order in ids. Callers reorder the
 * live meals list, isSorted compares it with the saved ids, and getSortedId exports the current
 * order.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.Enums.DCType;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 此类提供一些菜品排序的逻辑
 */

public class MenuSortEditor {

    private static MenuSortEditor ourInstance = new MenuSortEditor();
    /**
     * Holds one category's meals, reordered here.
     */
    private ArrayList<Meal> meals; //暂存的某个大类内的所有菜品
    /**
     * Holds the meal ids in the order they had at reset(), used to tell whether the order has
     * changed.
     */
    private ArrayList<Integer> ids; //暂存的某个大类内的所有菜品,只存id
    /**
     * Positions below this count may be reordered.
     */
    private int rangeSortable = -1; //此数字之前的序号代表可以排序；
    private ArrayList<Meal> comboOnly;

    public void reset(Category category) {
        meals = new ArrayList<>();
        ids = new ArrayList<>();
        comboOnly = new ArrayList<>();
        for (int i = 0; i < category.getAllMeals().size(); i++) {
            Meal m = category.getAllMeals().get(i);
            // COMBO_ONLY meals are set aside so they end up after every sortable meal.
            if (DCType.COMBO_ONLY.equals(m.getDcType())) {
                comboOnly.add(m);
            } else {
                meals.add(category.getAllMeals().get(i));
                ids.add(category.getAllMeals().get(i).getId());
            }
        }
        // Counts the meals that are not COMBO_ONLY: 5 meals with 2 of them COMBO_ONLY give 3.
        rangeSortable = meals.size();
        for (int i = 0; i < comboOnly.size(); i++) {
            meals.add(comboOnly.get(i));
            ids.add(comboOnly.get(i).getId());
        }
    }

    public JSONArray getSortedId() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < meals.size(); i++) {
            jsonArray.put(meals.get(i).getId());
        }
        return jsonArray;
    }

    /**
     * Returns true as soon as any position's meal id differs from the id saved at reset(), so true
     * means the order was changed.
     */
    public boolean isSorted() {
        for (int i = 0; i < meals.size(); i++) {
            if (!ids.get(i).equals(meals.get(i).getId()))
                return true;
        }
        return false;
    }

    public int getRangeSortable() {
        return rangeSortable;
    }

    /**
     * Returns the live list, so a caller's reorder changes what isSorted and getSortedId see.
     */
    public ArrayList<Meal> getMeals() {
        return meals;
    }

    public void setMeals(ArrayList<Meal> meals) {
        this.meals = meals;
    }

    public ArrayList<Integer> getIds() {
        return ids;
    }

    public void setIds(ArrayList<Integer> ids) {
        this.ids = ids;
    }

    public static MenuSortEditor getInstance() {
        return ourInstance;
    }

    private MenuSortEditor() {
    }


}
