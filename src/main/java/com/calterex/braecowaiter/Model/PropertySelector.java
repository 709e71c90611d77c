/*
 * Tracks which properties are chosen for one meal being edited, shared through a singleton.
 * reset(meal) loads every property from the application map into a browsable list and copies the
 * meal's group ids into both a working selection and a fixed original. search narrows the list,
 * while get, isSelected and selected work by list position but store picks by property id, so
 * picks survive a new search. isChanged compares the two sets, and selectedProperties returns the
 * working set sorted.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class PropertySelector {

    /**
     * Current, possibly filtered, list that positions refer to; null until the first reset or
     * search.
     */
    private ArrayList<Property> properties;
    private HashSet<Integer> selectedProperties;
    /**
     * Snapshot of the meal's ids taken at reset and not changed afterwards, so isChanged can
     * compare against it.
     */
    private HashSet<Integer> originalSelectedProperties;
    private NormalInEdit meal;

    public void reset(NormalInEdit meal) {
        this.meal = meal;
        selectedProperties = new HashSet<>();
        properties = new ArrayList<>();
        // The application property map may be null, in which case the list stays empty.
        if (CalterexWaiterApplication.properties != null) {
            for (Property p : CalterexWaiterApplication.properties.values()) {
                properties.add(p);
            }
        }

        originalSelectedProperties = new HashSet<>();
        for (Integer i : meal.getGroup()) {
            originalSelectedProperties.add(i);
            selectedProperties.add(i);
        }
    }

    /**
     * Reloads with the meal from the last reset(meal) and needs that call first, since meal starts
     * out null.
     */
    public void reset() {
        reset(meal);
    }

    public void search(String key) {
        ArrayList<Property> properties = new ArrayList<>();
        if (CalterexWaiterApplication.properties != null) {
            for (Property p : CalterexWaiterApplication.properties.values()) {
                // A null or empty key keeps every property; otherwise a property stays if its name
                // or remark contains the key as a substring.
                if ("".equals(key) || key == null) {
                    properties.add(p);
                } else if (p.getName().contains(key) || p.getRemark().contains(key)) {
                    properties.add(p);
                }
            }
        }
        this.properties = properties;
    }

    public Property get(int position) {
        // Out-of-range positions and an unloaded list give null, which isSelected and selected
        // treat as nothing there.
        return (properties == null || position < 0 || position >= properties.size()) ? null : properties.get(position);
    }

    public boolean isSelected(int position) {
        Property p = get(position);
        return (p != null) ? selectedProperties.contains(p.getId()) : false;
    }

    /**
     * Toggles the pick: an id already chosen is removed, otherwise it is added.
     */
    public void selected(int position) {
        Property p = get(position);
        if (p != null) {
            if (selectedProperties.contains(p.getId())) {
                selectedProperties.remove(p.getId());
            } else {
                selectedProperties.add(p.getId());
            }
        }
    }

    public int size() {
        return properties.size();
    }

    public boolean isChanged() {
        // Equal sizes plus every original id being present means the sets are equal; e.g. original
        // {1,2} and selected {1,3} have the same size but 2 is missing, so the result is true.
        if (originalSelectedProperties.size() != selectedProperties.size()) return true;
        for (Integer i : originalSelectedProperties) {
            if (!selectedProperties.contains(i)) return true;
        }
        return false;
    }

    public ArrayList<Integer> selectedProperties() {
        ArrayList<Integer> properties = new ArrayList<>();
        for (Integer i : selectedProperties) {
            properties.add(i);
        }
        // Sorted so callers get a stable order; e.g. a selection of {5,2} returns [2,5].
        Collections.sort(properties);
        return properties;
    }

    private static PropertySelector ourInstance = new PropertySelector();

    public static PropertySelector getInstance() {
        return ourInstance;
    }

    private PropertySelector() {
    }
}
