/*
 * Builds a flat, filterable list of set meals grouped under their categories, shared through a
 * singleton whose lists live in static fields. reset walks the application's categories, keeps
 * those with matching set meals, and lays each one out as a header followed by its meals. It then
 * records cumulative end positions so that positions and categories can be mapped both ways.
 * search and selectCategory set the filter, and only search rebuilds at once; lookups by position
 * or meal id read the arrays built by the last reset.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class SetEditor {

    private static Object[] menu;
    private static int[] mealToCategoryIndex;
    /**
     * Exclusive end position of each kept category in menu; e.g. categories with 2 and 3 meals
     * give [3, 7].
     */
    private static int[] categoryIndex;
    private static boolean[] isCategory;
    private static int size;
    private static HashMap<Integer, Meal> allMeals;

    private static HashMap<Integer, Integer> idToPosition = null;

    private String key;
    private int categoryId;
    private static ArrayList<Category> containsKeyCategories = null;

    public void reset() {
        containsKeyCategories = new ArrayList<>();
        size = 0;
        for (Category c : CalterexWaiterApplication.existentCategories) {
            // With a category chosen, every other category is skipped; -1 means no category
            // filter.
            if (categoryId != -1 && c.getId() != categoryId) continue;

            boolean exist = false;

            c.setSelectedSetMeals(key);
            for (Meal m : c.getSelectedSetMeals()) {
                if (!"".equals(key) && !m.getCName().contains(key)) continue;
                size++;
                exist = true;
            }

            // A category with at least one counted meal takes one more slot for its header.
            if (exist) {
                size++;
                containsKeyCategories.add(c);
            }
        }

        menu = new Object[size];
        isCategory = new boolean[size];
        categoryIndex = new int[containsKeyCategories.size()];
        mealToCategoryIndex = new int[size];
        allMeals = new HashMap<>();

        int p = -1;
        for (Category c : containsKeyCategories) {
            // Header first, then its meals; e.g. 2 and 3 meals give a header at 0, meals at 1–2, a
            // header at 3 and meals at 4–6.
            isCategory[++p] = true;
            menu[p] = c;
            for (Meal m : c.getSelectedSetMeals()) {
                menu[++p] = m;
                allMeals.put(m.getId(), m);
            }
        }

        if (size != 0) {
            categoryIndex[0] = containsKeyCategories.get(0).getSelectedSetMeals().size() + 1;
        }
        for (int i = 1; i < categoryIndex.length; i++) {
            categoryIndex[i] = containsKeyCategories.get(i).getSelectedSetMeals().size() + 1 +
                    categoryIndex[i-1];
        }

        int k = 0;
        for (int i = 0; i < size; i++) {
            // k moves to the next category each time i reaches the current end position, so with
            // [3, 7] positions 0–2 map to 0 and 3–6 map to 1.
            if (i < categoryIndex[k]) {
                mealToCategoryIndex[i] = k;
            } else {
                mealToCategoryIndex[i] = ++k;
            }
        }
        // Cleared so that the id map is rebuilt for the new layout.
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
        return p >= 0 && p < isCategory.length && isCategory[p];
    }

    public int getItemViewType(int p) {
        // 1 for a header, and 0 for a meal or an out-of-range position.
        return (p >= 0 && p < isCategory.length && isCategory[p]) ? 1 : 0;
    }

    public int getMenuPosition(int categoryPosition) {
        // Category 0 starts at 0 and each later category starts where the previous one ends; e.g.
        // category 1 starts at 3 with [3, 7].
        return categoryPosition == 0 ? 0 : categoryIndex[categoryPosition-1];
    }

    public int getPositionFromId(int id) {
        setIdToPosition();
        Integer i = idToPosition.get(id);
        // -1 when the id is not in the current list.
        return (i == null) ? (-1) : (i);
    }

    public int getCategoryIdFromMealPosition(int position) {
        for (int i = 0; i < categoryIndex.length; i++) {
            // Returns the first category whose end lies past the position, e.g. the second
            // category for position 4 with [3, 7]; positions past the end give -1.
            if (position < categoryIndex[i]) {
                return containsKeyCategories.get(i).getId();
            }
        }
        return -1;
    }

    public Meal getMealFromId(int id) {
        return allMeals.get(id);
    }

    public Category getCategory(int p) {
        return containsKeyCategories.get(p);
    }

    public ArrayList<Category> getCategories() {
        return containsKeyCategories;
    }

    /**
     * Only sets the filter and clears the key; the list changes on the next reset.
     */
    public void selectCategory(int id) {
        key = "";
        categoryId = id;
    }

    public void setIdToPosition() {
        // Built lazily once per layout, skipping one slot for each header so that positions match
        // menu.
        if (idToPosition == null) {
            idToPosition = new HashMap<>();
            int p = -1;
            for (int i = 0; i < containsKeyCategories.size(); i++) {
                p++;
                ArrayList<Meal> meals = containsKeyCategories.get(i).getSelectedSetMeals();
                for (int j = 0; j < meals.size(); j++) {
                    idToPosition.put(meals.get(j).getId(), ++p);
                }
            }
        }
    }

    public void search(String key) {
        categoryId = -1;
        this.key = key;
        reset();
    }

    private static SetEditor ourInstance = new SetEditor();

    public static SetEditor getInstance() {
        return ourInstance;
    }

    private SetEditor() {
        key = "";
        categoryId = -1;
    }


}
