/*
 * Flattens the application's categories into one position-indexed list for editing, with each
 * header followed by every meal in that category, not just the visible ones. reset() rebuilds the
 * static arrays, the id-to-meal map and the id-to-position map from
 * CalterexWaiterApplication.allCategories. Lookups read the last build, so reset() must run first
 * and again after categories or their meals change. Sorting reorders meals inside each category,
 * and the flat positions change only at the next reset().
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MenuEditor {

    private static Object[] menu;
    private static boolean[] isCategory;
    private static int size;

    /**
     * categoryIndex[k] is the position just past category k's last meal, which is where category
     * k+1's header sits.
     */
    private static int[] categoryIndex;
    /**
     * Holds the owning category's list index for every flat position, header rows included.
     */
    private static int[] mealToCategoryIndex;
    private static HashMap<Integer, Meal> allMeals; // all meals indexed by id
    /**
     * Maps a category id to a map from meal id to flat position, in allCategories order.
     */
    private static LinkedHashMap<Integer, HashMap<Integer, Integer>> idToPosition;

    public void reset() {
        // The list size is one header per category plus all of its meals.
        size = CalterexWaiterApplication.allCategories.size();
        for (Category c : CalterexWaiterApplication.allCategories) {
            size += c.getAllMeals().size();
        }

        menu = new Object[size];
        isCategory = new boolean[size];
        categoryIndex = new int[CalterexWaiterApplication.allCategories.size()];
        mealToCategoryIndex = new int[size];
        // Filled eagerly here, so the lazy branch in getMealFromId only runs before the first
        // reset().
        allMeals = new HashMap<Integer, Meal>();
        // p starts at -1 so the first header lands at position 0.
        int p = -1;
        for (Category c : CalterexWaiterApplication.allCategories) {
            isCategory[++p] = true;
            menu[p] = c;
            for (Meal m : c.getAllMeals()) {
                menu[++p] = m;
                allMeals.put(m.getId(), m);
            }
        }

        // Running totals of header plus meals: with 1 and 4 meals, this gives [2, 7].
        if (CalterexWaiterApplication.allCategories.size() > 0) {
            categoryIndex[0] = CalterexWaiterApplication.allCategories.get(0).getAllMeals().size() + 1;
        }
        for (int i = 1; i < categoryIndex.length; ++i) {
            categoryIndex[i] = CalterexWaiterApplication.allCategories.get(i).getAllMeals().size() + 1 + categoryIndex[i-1];
        }

        // Steps k at each boundary: with [2, 7], positions 0..1 map to 0 and 2..6 map to 1. When
        // there are no categories the loop does not run.
        for (int i = 0, k = 0; i < size; ++i) {
            if (i < categoryIndex[k]) {
                mealToCategoryIndex[i] = k;
            } else {
                mealToCategoryIndex[i] = ++k;
            }
        }

        // Cleared so setIdToPosition builds from the new layout.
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
     * Gives the header position of the category at list index categoryPosition: with [2, 7], index
     * 1 gives 2.
     */
    public int getMenuPosition(int categoryPosition) {
        return categoryPosition == 0 ? 0 : categoryIndex[categoryPosition - 1];
    }

    /**
     * Searches only the map for the given category.
     */
    public int getPositionFromId(int id, int categoryId) {
        setIdToPosition();
        return idToPosition.get(categoryId).get(id);
    }

    /**
     * Returns the first position found in category order, or -1 when no category holds the meal.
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
        // With [2, 7], positions 0..1 give the first category's id and 2..6 give the second's;
        // anything beyond gives -1.
        for (int i = 0; i < categoryIndex.length; ++i) {
            if (position < categoryIndex[i]) {
                return CalterexWaiterApplication.allCategories.get(i).getId();
            }
        }
        return -1;
    }

    /**
     * Uses the same layout as reset(): the ++p before each category's meals skips its header slot.
     */
    public void setIdToPosition() {
        if (idToPosition == null) {
            idToPosition = new LinkedHashMap<>();
            int p = -1;
            for (int i = 0; i < CalterexWaiterApplication.allCategories.size(); ++i) {
                ++p;
                HashMap<Integer, Integer> subMap = new HashMap<>();
                ArrayList<Meal> meals = CalterexWaiterApplication.allCategories.get(i).getAllMeals();
                for (int j = 0; j < meals.size(); ++j) {
                    subMap.put(meals.get(j).getId(), ++p);
                }
                idToPosition.put(CalterexWaiterApplication.allCategories.get(i).getId(), subMap);
            }
        }
    }

    /**
     * Does a case-sensitive substring match on CName over all meals, hidden ones included. An
     * empty key gives an empty list, and the order is HashMap order.
     */
    public ArrayList<MealInSearch> getAllMealInSearchResult(String key) {
        ArrayList<MealInSearch> result = new ArrayList<MealInSearch>();
        if (!"".equals(key)) {
            for (Meal meal : allMeals.values()) {
                if (meal.getCName().contains(key)) {
                    result.add(new MealInSearch(meal.getId(), meal.getCName()));
                }
            }
        }
        return result;
    }

    /**
     * Builds from getAllMeals when no map exists yet.
     */
    public Meal getMealFromId(int mealId) {
        if (allMeals == null) {
            allMeals = new HashMap<Integer, Meal>();
            for (Category c : CalterexWaiterApplication.allCategories) {
                for (Meal m : c.getAllMeals()) {
                    allMeals.put(m.getId(), m);
                }
            }

        }
        return allMeals.get(mealId);
    }

    /**
     * A flag that is only stored here and not read by this class.
     */
    private boolean defaultSort = true;

    public boolean isDefaultSort() {
        return defaultSort;
    }

    public void setDefaultSort(boolean defaultSort) {
        this.defaultSort = defaultSort;
    }

    /**
     * Reorders meals within each category; the positions here follow only after reset().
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

    private static MenuEditor ourInstance = new MenuEditor();

    public static MenuEditor getInstance() {
        return ourInstance;
    }

    private MenuEditor() {
    }


}
