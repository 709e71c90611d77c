/*
 * Builds a filtered, flattened list from CalterexWaiterApplication.existentCategories: each kept
 * category's header is followed by its selected normal meals. Filtering uses either one chosen
 * category id or a name key across all categories, and categories without a matching meal are
 * dropped. search() sets the key and rebuilds at once, while selectCategory() only sets state for
 * the next reset(). All lookups read the static arrays from the last reset().
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class NormalEditor {

    /**
     * An empty key means no name filter.
     */
    private String key = "";
    /**
     * -1 means no single category is chosen.
     */
    private int categoryId = -1;
    /**
     * Holds only the categories kept by the last reset(); list indexes used here refer to this
     * list.
     */
    private static ArrayList<Category> containsKeyCategories = null;
    private static Object[] menu;
    private static boolean[] isCategory;
    private static int size;

    /**
     * Holds running end positions over the kept categories, with each header counted as one slot.
     */
    private static int[] categoryIndex;
    private static int[] mealToCategoryIndex;
    private static HashMap<Integer, Meal> allMeals; // selected meals indexed by id
    /**
     * Maps meal id straight to flat position, with no per-category level.
     */
    private static HashMap<Integer, Integer> idToPosition;

    public void reset() {
        containsKeyCategories = new ArrayList<>();
        size = 0;
        for (Category c : CalterexWaiterApplication.existentCategories) {
            // When a category is chosen, every other category is skipped.
            if (categoryId != -1 && c.getId() != categoryId) {
                continue;
            }
            boolean exist = false;
            // The category first works out its selected normal meals for the key, and then they
            // are tested against the key here.
            c.setSelectedNormalMeals(key);
            for (Meal m : c.getSelectedNormalMeals()) {
                if ("".equals(key) || m.getCName().contains(key)) {
                    ++size;
                    exist = true;
                }
            }
            // A category's header is counted and the category kept only when at least one of its
            // meals matched.
            if (exist) {
                ++size;
                containsKeyCategories.add(c);
            }
        }

        menu = new Object[size];
        isCategory = new boolean[size];
        categoryIndex = new int[containsKeyCategories.size()];
        mealToCategoryIndex = new int[size];
        allMeals = new HashMap<Integer, Meal>();
        // p starts at -1 so the first header is at position 0.
        int p = -1;
        for (Category c : containsKeyCategories) {
            isCategory[++p] = true;
            menu[p] = c;
            for (Meal m : c.getSelectedNormalMeals()) {
                menu[++p] = m;
                allMeals.put(m.getId(), m);
            }
        }

        // size is non-zero only when some category was kept, so get(0) is valid here.
        if (size != 0) {
            categoryIndex[0] = containsKeyCategories.get(0).getSelectedNormalMeals().size() + 1;
        }
        for (int i = 1; i < categoryIndex.length; ++i) {
            categoryIndex[i] = containsKeyCategories.get(i).getSelectedNormalMeals().size() + 1 + categoryIndex[i-1];
        }

        // The loop does not run when nothing matched, so categoryIndex is never read while empty.
        for (int i = 0, k = 0; i < size; ++i) {
            if (i < categoryIndex[k]) {
                mealToCategoryIndex[i] = k;
            } else {
                mealToCategoryIndex[i] = ++k;
            }
        }

        // Cleared so the map follows the new filtered layout.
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

    /**
     * Out-of-range positions give false instead of throwing.
     */
    public boolean isCategory(int p) {
        return p >= 0 && p < isCategory.length && isCategory[p];
    }

    /**
     * Out-of-range positions are treated as meal rows (type 0).
     */
    public int getItemViewType(int p) {
        return p >= 0 && p < isCategory.length && isCategory[p] ? 1 : 0;
    }

    /**
     * Gives the header position of the kept category at index categoryPosition.
     */
    public int getMenuPosition(int categoryPosition) {
        return categoryPosition == 0 ? 0 : categoryIndex[categoryPosition - 1];
    }

    /**
     * Returns -1 for meals not in the current filtered list. A meal id found in two categories
     * keeps the later position.
     */
    public int getPositionFromId(int id) {
        setIdToPosition();
        Integer i = idToPosition.get(id);
        return i == null ? -1 : i;
    }

    // position argument is already for the menu
    public int getCategoryIdFromMealPosition(int position) {
        // Walks the kept categories, so the id returned is from the filtered list; positions past
        // the end give -1.
        for (int i = 0; i < categoryIndex.length; ++i) {
            if (position < categoryIndex[i]) {
                return containsKeyCategories.get(i).getId();
            }
        }
        return -1;
    }

    /**
     * Only finds meals in the current filtered list.
     */
    public Meal getMealFromId(int id) {
        return allMeals.get(id);
    }

    /**
     * p is an index into the kept categories, not a flat menu position.
     */
    public Category getCategory(int p) {
        return containsKeyCategories.get(p);
    }

    public ArrayList<Category> getCategories() {
        return containsKeyCategories;
    }

    /**
     * Clears the key so only the category filter applies; the list changes only when reset() runs.
     */
    public void selectCategory(int id) {
        key = "";
        categoryId = id;
    }

    /**
     * Builds lazily, skipping one slot per category header as in reset().
     */
    public void setIdToPosition() {
        if (idToPosition == null) {
            idToPosition = new HashMap<>();
            int p = -1;
            for (int i = 0; i < containsKeyCategories.size(); ++i) {
                ++p;
                ArrayList<Meal> meals = containsKeyCategories.get(i).getSelectedNormalMeals();
                for (int j = 0; j < meals.size(); ++j) {
                    idToPosition.put(meals.get(j).getId(), ++p);
                }
            }
        }
    }

    /**
     * Clears any chosen category so the search covers all categories, then rebuilds at once.
     */
    public void search(String key) {
        categoryId = -1;
        this.key = key;
        reset();
    }

    private static NormalEditor ourInstance = new NormalEditor();

    public static NormalEditor getInstance() {
        return ourInstance;
    }

    private NormalEditor() {
    }
}
