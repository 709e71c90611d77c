package com.calterex.braecowaiter.Model;

/**
 * A meal found by a search: its id and Chinese name.
 */
public class MealInSearch {
    private int id;
    private String name;

    public MealInSearch(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
