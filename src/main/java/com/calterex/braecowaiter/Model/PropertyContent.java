/*
 * Value object for one property option, whose equality depends on both name and price.
 */
package com.calterex.braecowaiter.Model;

/**
 * One option of a property group: its name and what it adds to the price.
 */
public class PropertyContent {
    private String name;
    private double price;

    public PropertyContent(String name, double price) {
        this.name = name;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PropertyContent)) return false;
        PropertyContent another = (PropertyContent) o;
        return name.equals(another.name) && price == another.price;
    }

    @Override
    public int hashCode() {
        // Only the name is hashed, so options that are equal always share a hash, and options with
        // the same name but different prices collide.
        return name.hashCode();
    }

    @Override
    public String toString() {
        // For example, name "Large" with price 2.0 gives "Large:2.0".
        return name + ":" + price;
    }
}
