/*
 * Singleton that chooses which combos a set meal being edited belongs to and how many items each
 * one requires. reset loads the meal's parallel group and require lists into a map from combo id
 * to required count, and keeps a second copy to compare against. selected toggles entries by list
 * position, isChanged compares the map with that copy, and the two list getters return the result.
 * search only replaces the visible combo list; selections are kept.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComboSelector {

    private SetInEdit meal;

    private ArrayList<Group> combos;

    /**
     * Snapshot taken at reset and used only by isChanged.
     */
    private HashMap<Integer, Integer> originalSelectedCombos;
    private HashMap<Integer, Integer> selectedCombos;

    public void reset(SetInEdit meal) {
        this.meal = meal;

        combos = new ArrayList<>();
        if (CalterexWaiterApplication.combos != null) {
            for (Group combo : CalterexWaiterApplication.combos.values()) {
                combos.add(combo);
            }
        }

        selectedCombos = new HashMap<>();
        originalSelectedCombos = new HashMap<>();
        // The group and require lists are parallel by index; a duplicated combo id collapses into
        // one entry, and the later require wins.
        for (int i = 0; i < meal.getGroup().size(); i++) {
            originalSelectedCombos.put(meal.getGroup().get(i), meal.getRequire().get(i));
            selectedCombos.put(meal.getGroup().get(i), meal.getRequire().get(i));
        }
    }

    /**
     * Reuses the last meal, so reset(SetInEdit) must have run first.
     */
    public void reset() {
        reset(meal);
    }

    public void search(String key) {
        ArrayList<Group> result = new ArrayList<>();
        // Filters the application-wide map, not the current list, so each search starts from every
        // combo; an empty or null key keeps all of them.
        for (Group combo : CalterexWaiterApplication.combos.values()) {
            if ("".equals(key) || key == null) {
                result.add(combo);
            } else {
                if (combo.getName().contains(key) ||
                        combo.getRemark().contains(key)) {
                    result.add(combo);
                }
            }
        }
        combos = result;
    }

    public Group get(int position) {
        // Positions here start at 0.
        if (combos != null && position >= 0 && position < combos.size()) {
            return combos.get(position);
        } else {
            return null;
        }
    }

    public boolean isSelected(int position) {
        Group combo = get(position);
        return combo != null && selectedCombos.containsKey(combo.getId());
    }

    public int require(int position) {
        Group combo = get(position);
        if (combo != null && selectedCombos.containsKey(combo.getId())) {
            return selectedCombos.get(combo.getId());
        } else {
            return 0;
        }
    }

    /**
     * Toggles the combo: if it is already selected it is removed whatever require is, otherwise it
     * is added with require.
     */
    public void selected(int position, int require) {
        Group combo = get(position);
        if (combo != null) {
            if (selectedCombos.containsKey(combo.getId())) {
                selectedCombos.remove(combo.getId());
            } else {
                selectedCombos.put(combo.getId(), require);
            }
        }
    }

    public int size() {
        return combos.size();
    }

    /**
     * True when the counts differ, or when any selected id is new or has a different require; for
     * example, {5:2} against {5:3} is changed.
     */
    public boolean isChanged() {
        if (originalSelectedCombos.size() != selectedCombos.size()) {
            return true;
        }
        for (Map.Entry<Integer, Integer> entry : selectedCombos.entrySet()) {
            if (originalSelectedCombos.containsKey(entry.getKey())) {
                if (!originalSelectedCombos.get(entry.getKey()).equals(entry.getValue())) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * This getter and selectedRequire walk the same HashMap, so when nothing changes between the
     * two calls, index i of each list describes the same combo.
     */
    public ArrayList<Integer> selectedCombos() {
        ArrayList<Integer> result = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : selectedCombos.entrySet()) {
            result.add(entry.getKey());
        }
        return result;
    }

    public ArrayList<Integer> selectedRequire() {
        ArrayList<Integer> result = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : selectedCombos.entrySet()) {
            result.add(entry.getValue());
        }
        return result;
    }

    private static ComboSelector ourInstance = new ComboSelector();

    public static ComboSelector getInstance() {
        return ourInstance;
    }

    private ComboSelector() {
    }
}
