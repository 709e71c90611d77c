/*
 * Holds the selection state for a shared meal picker that edits which meals belong to a combo.
 * reset keeps only the categories that still have meals after filtering by the keyword and sizes
 * parallel per-category flag arrays to match. ready then marks the rows whose ids are in the
 * combo's content. The selection calls keep the flags and an id set in step, and isChanged and
 * getSelectedId read them back. reset must run before ready, clear or any index accessor, because
 * the arrays are unset until then.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterApplication;

import java.util.ArrayList;
import java.util.HashSet;

public class SubMenuManager {

    private static SubMenuManager ourInstance = new SubMenuManager();

    /**
     * Indexed like categories: expanded and selectedAll hold one flag per category, and
     * selected[i] holds one flag per filtered meal of category i.
     */
    private boolean expanded[];
    private boolean selectedAll[];
    private boolean selected[][];

    private ArrayList<Category> categories = new ArrayList<>();

    /**
     * Seeded from the combo's ids in ready, then updated by every selectMeal, so it follows the
     * current selection and can include ids of meals not shown under the keyword.
     */
    private HashSet<Integer> oldSelected = new HashSet<>();

    private ComboInEdit combo;

    private boolean saved = false;

    private String keyWord = "";

    /**
     * Categories whose filter leaves no meals are dropped, so every kept category has at least one
     * row; the arrays are then rebuilt and cleared, discarding earlier flags.
     */
    public void reset() {
        this.categories = new ArrayList<>();
        for (Category category : CalterexWaiterApplication.allCategories) {
            category.setSelectedNormalMeals(keyWord);
            if (category.getSelectedNormalMeals().size() != 0) {
                categories.add(category);
            }
        }
        expanded = new boolean[categorySize()];
        selectedAll = new boolean[categorySize()];
        selected = new boolean[categorySize()][];
        for (int i = 0; i < categories.size(); i++) {
            selected[i] = new boolean[categories.get(i).getSelectedNormalMeals().size()];
        }
        clear();
    }

    /**
     * Called every time we want to show meal selector again.
     *
     * @param combo the combo category ready to edit
     */
    public void ready(ComboInEdit combo) {
        this.combo = combo;
        this.saved = false;
        oldSelected = new HashSet<>();
        for (Integer i : combo.getContent()) {
            oldSelected.add(i);
        }
        for (int i = 0; i < expanded.length; i++) {
            expanded[i] = true;
            // A category counts as fully selected only if every meal is in the combo; e.g. with
            // meals 4 and 7 and content {4}, row 4 is marked, row 7 is not, and selectedAll stays
            // false.
            boolean isSelectedAll = true;
            for (int j = 0; j < selected[i].length; j++) {
                if (oldSelected.contains(categories.get(i).getSelectedNormalMeals().get(j).getId())) {
                    selected[i][j] = true;
                } else {
                    selected[i][j] = false;
                    isSelectedAll = false;
                }
            }
            selectedAll[i] = isSelectedAll;
        }
    }

    public void clear() {
        for (int i = 0; i < expanded.length; i++) {
            expanded[i] = true;
            selectedAll[i] = false;
            for (int j = 0; j < selected[i].length; j++) {
                selected[i][j] = false;
            }
        }
    }

    public int categorySize() {
        return categories.size();
    }

    public String categoryName(int indexOfCategory) {
        return categories.get(indexOfCategory).getName();
    }

    public boolean isCategoryExpanded(int indexOfCategory) {
        return expanded[indexOfCategory];
    }

    public void setCategoryExpanded(int indexOfCategory, boolean expanded) {
        this.expanded[indexOfCategory] = expanded;
    }

    public void toggleCategory(int indexOfCategory) {
        this.expanded[indexOfCategory] = !expanded[indexOfCategory];
    }

    public boolean isCategorySelected(int indexOfCategory) {
        return selectedAll[indexOfCategory];
    }

    /**
     * Each selectMeal call also updates the id set and recomputes selectedAll, so the last call
     * settles the category flag.
     */
    public void selectCategory(int indexOfCategory, boolean selected) {
        this.selectedAll[indexOfCategory] = selected;
        for (int i = 0; i < this.selected[indexOfCategory].length; i++) {
            selectMeal(indexOfCategory, i, selected);
        }
    }

    public boolean isMealSelected(int indexOfCategory, int indexOfMeal) {
        return this.selected[indexOfCategory][indexOfMeal];
    }

    public void selectMeal(int indexOfCategory, int indexOfMeal, boolean selected) {
        this.selected[indexOfCategory][indexOfMeal] = selected;
        if (selected) {
            oldSelected.add(categories.get(indexOfCategory).getSelectedNormalMeals().get(indexOfMeal).getId());
        } else {
            oldSelected.remove(categories.get(indexOfCategory).getSelectedNormalMeals().get(indexOfMeal).getId());
        }
        // Rescans the category, so selecting the last unselected of three meals turns the flag
        // true, and deselecting any one turns it false.
        boolean isSelectedAll = true;
        for (int i = 0; i < this.selected[indexOfCategory].length; i++) {
            if (!this.selected[indexOfCategory][i]) {
                isSelectedAll = false;
                break;
            }
        }
        this.selectedAll[indexOfCategory] = isSelectedAll;
    }

    public void toggleMeal(int indexOfCategory, int indexOfMeal) {
        selectMeal(indexOfCategory, indexOfMeal, !isMealSelected(indexOfCategory, indexOfMeal));
    }

    public int subMealSizeInCategory(int indexOfCategory) {
        return categories.get(indexOfCategory).getSelectedNormalMeals().size();
    }

    public Meal meal(int indexOfCategory, int indexOfMeal) {
        return categories.get(indexOfCategory).getSelectedNormalMeals().get(indexOfMeal);
    }

    /**
     * Reports no change only when the sizes match and every combo id is still in the set; e.g.
     * with content {3,5}, deselecting 5 and selecting 8 keeps size 2, but 5 is missing, so this
     * returns true.
     */
    public boolean isChanged() {
        if (combo.getContent().size() == oldSelected.size()) {
            for (Integer i : combo.getContent()) {
                if (!oldSelected.contains(i)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public void save(boolean ok) {
        saved = ok;
    }

    public boolean isSaved() {
        return saved;
    }

    /**
     * Clears the saved flag, then walks the visible categories and meals in order, so only meals
     * under the current keyword appear.
     */
    public ArrayList<Integer> getSelectedId() {
        save(false);
        ArrayList<Integer> selectedId = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            for (int j = 0; j < categories.get(i).getSelectedNormalMeals().size(); j++) {
                if (selected[i][j]) {
                    selectedId.add(categories.get(i).getSelectedNormalMeals().get(j).getId());
                }
            }
        }
        return selectedId;
    }

    /**
     * Needs a combo already set by ready; it rebuilds the filtered rows and reloads the combo's
     * content into them.
     */
    public void search(String keyWord) {
        this.keyWord = keyWord;
        this.reset();
        this.ready(combo);
    }

    public static SubMenuManager getInstance() {
        return ourInstance;
    }

    private SubMenuManager() {
    }
}
