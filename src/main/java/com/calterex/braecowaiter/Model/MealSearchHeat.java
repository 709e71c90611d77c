package com.calterex.braecowaiter.Model;

/**
 * How often a meal was picked from search results (a row of the MealSearchHeat table, with the
 * meal's name from the menu).
 */
public class MealSearchHeat {
    private int id;
    private int heat;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHeat() {
        return heat;
    }

    public void setHeat(int heat) {
        this.heat = heat;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
