/*
 * Flattens the application's categories into one position-indexed list for display, with each
 * category's header followed by its menu-visible meals. reset() rebuilds every static array and
 * the id-to-position map from CalterexWaiterApplication.allCategories. All position lookups read
 * that last build, so reset() must run before them and again after categories or their visible
 * meals change. The sort methods reorder meals inside each category, and the flat positions only
 * follow that order after the next reset().
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Menu {

    private static Object[] menu;
    private static boolean[] isCategory;
    private static int size;

    /**
     * categoryIndex[k] is the position just past category k's last meal, which is also where
     * category k+1's header sits.
     */
    private static int[] categoryIndex;
    /**
     * For each flat position, header rows included, this holds the list index of the category that
     * owns it.
     */
    private static int[] mealToCategoryIndex;
    private static HashMap<Integer, Meal> allMeals; // all meals indexed by id
    private static HashMap<Integer, Meal> allVisibleMeals; // all visible meals indexed by id
    /**
     * Maps a category id to a map from meal id to flat position, in the same order as
     * allCategories.
     */
    private static LinkedHashMap<Integer, HashMap<Integer, Integer>> idToPosition;

    public void reset() {
        // The list has one header row per category plus each of its visible meals.
        size = CalterexWaiterApplication.allCategories.size();
        for (Category c : CalterexWaiterApplication.allCategories) {
            size += c.getMenuVisibleMeals().size();
        }
        menu = new Object[size];
        isCategory = new boolean[size];
        categoryIndex = new int[CalterexWaiterApplication.allCategories.size()];
        mealToCategoryIndex = new int[size];
        allVisibleMeals = new HashMap<>();
        // Setting this to null makes getMealFromId rebuild its cache from the current categories.
        allMeals = null;
        // p starts at -1 so the pre-increment puts the first header at position 0.
        int p = -1;
        for (Category c : CalterexWaiterApplication.allCategories) {
            isCategory[++p] = true;
            menu[p] = c;
            for (Meal m : c.getMenuVisibleMeals()) {
                menu[++p] = m;
                allVisibleMeals.put(m.getId(), m);
            }
        }

        // Running totals: with 2 and 3 visible meals, categoryIndex becomes [3, 7].
        if (CalterexWaiterApplication.allCategories.size() > 0) {
            categoryIndex[0] = CalterexWaiterApplication.allCategories.get(0).getMenuVisibleMeals().size() + 1;
        }
        for (int i = 1; i < categoryIndex.length; ++i) {
            categoryIndex[i] = CalterexWaiterApplication.allCategories.get(i).getMenuVisibleMeals().size() + 1 + categoryIndex[i-1];
        }

        // k moves on once at each boundary, so with [3, 7] positions 0..2 map to 0 and 3..6 map to
        // 1. When there are no categories, size is 0 and categoryIndex[0] is never read.
        for (int i = 0, k = 0; i < size; ++i) {
            if (i < categoryIndex[k]) {
                mealToCategoryIndex[i] = k;
            } else {
                mealToCategoryIndex[i] = ++k;
            }
        }

        // The map is cleared first so that setIdToPosition rebuilds it instead of keeping
        // positions from the old layout.
        idToPosition = null;
        setIdToPosition();
    }

    public Object get(int i) {
        return menu[i];
    }

    public int getCategoryIndex(int p) {
        return mealToCategoryIndex[p];
    }

    public int size() {
        return size;
    }

    public boolean isCategory(int p) {
        return isCategory[p];
    }

    public int getItemViewType(int p) {
        return isCategory[p] ? 1 : 0;
    }

    /**
     * Returns the header position of the category at list index categoryPosition: with [3, 7],
     * index 1 gives 3.
     */
    public int getMenuPosition(int categoryPosition) {
        return categoryPosition == 0 ? 0 : categoryIndex[categoryPosition - 1];
    }

    /**
     * Looks the meal up only within the given category's map.
     */
    public int getPositionFromId(int id, int categoryId) {
        setIdToPosition();
        return idToPosition.get(categoryId).get(id);
    }

    /**
     * Goes through categories in order and returns the first position found, or -1 when the meal
     * is not visible.
     */
    public int getPositionFromId(int id) {
        setIdToPosition();
        for (HashMap<Integer, Integer> subMap : idToPosition.values()) {
            if (subMap.containsKey(id)) {
                return subMap.get(id);
            }
        }
        return -1;
    }

    // position argument is already for the menu
    public int getCategoryIdFromMealPosition(int position) {
        // Finds the first category whose end lies beyond the position, so a header maps to its own
        // category: with [3, 7], position 3 gives the second category's id. Positions at or past
        // the last end give -1.
        for (int i = 0; i < categoryIndex.length; ++i) {
            if (position < categoryIndex[i]) {
                return CalterexWaiterApplication.allCategories.get(i).getId();
            }
        }
        return -1;
    }

    public Meal getVisibleMealFromId(int id) {
        return allVisibleMeals.get(id);
    }

    /**
     * Builds the map lazily using the same layout as reset(), where the extra ++p before each
     * category skips its header slot.
     */
    public void setIdToPosition() {
        if (idToPosition == null) {
            idToPosition = new LinkedHashMap<>();
            int p = -1;
            for (int i = 0; i < CalterexWaiterApplication.allCategories.size(); ++i) {
                ++p;
                HashMap<Integer, Integer> subMap = new HashMap<>();
                ArrayList<Meal> meals = CalterexWaiterApplication.allCategories.get(i).getMenuVisibleMeals();
                for (int j = 0; j < meals.size(); ++j) {
                    subMap.put(meals.get(j).getId(), ++p);
                }
                idToPosition.put(CalterexWaiterApplication.allCategories.get(i).getId(), subMap);
            }
        }
    }

    /**
     * Does a case-sensitive substring match on CName over visible meals only, and an empty key
     * gives an empty list. Results come in HashMap order, not menu order.
     */
    public ArrayList<MealInSearch> getVisibleMealInSearchResult(String key) {
        ArrayList<MealInSearch> result = new ArrayList<>();
        if (!"".equals(key)) {
            for (Meal meal : allVisibleMeals.values()) {
                if (meal.getCName().contains(key)) {
                    result.add(new MealInSearch(meal.getId(), meal.getCName()));
                }
            }
        }
        return result;
    }

    /**
     * The cache uses getAllMeals, so it also finds meals hidden from the menu, and it is kept
     * until the next reset().
     */
    public Meal getMealFromId(int mealId) {
        if (allMeals == null) {
            allMeals = new HashMap<>();
            for (Category c : CalterexWaiterApplication.allCategories) {
                for (Meal m : c.getAllMeals()) {
                    allMeals.put(m.getId(), m);
                }
            }

        }
        return allMeals.get(mealId);
    }

    /**
     * Only stored here; nothing in this class reads it to choose an order.
     */
    private boolean defaultSort = true;

    public boolean isDefaultSort() {
        return defaultSort;
    }

    public void setDefaultSort(boolean defaultSort) {
        this.defaultSort = defaultSort;
    }

    /**
     * Each category reorders its own meals; call reset() afterwards to rebuild the flat positions.
     */
    public void sortHeat() {
        for (Category c : CalterexWaiterApplication.allCategories) {
            c.sortHeat();
        }
    }

    public void sortOrder() {
        for (Category c : CalterexWaiterApplication.allCategories) {
            c.sortOrder();
        }
    }

    private static Menu ourInstance = new Menu();

    public static Menu getInstance() {
        return ourInstance;
    }

    private Menu() {
    }


}
