/*
 * Holds one VIP tier's name, experience value and discount as mutable fields. equals compares all
 * three, with the name compared by String.equals. VipLadder relies on this to detect edits against
 * its backup copies.
 */
package com.calterex.braecowaiter.Model;

public class VipLevel {

    private String name;
    private long exp;
    private int discount;

    public VipLevel(String name, long exp, int discount) {
        this.name = name;
        this.exp = exp;
        this.discount = discount;
    }

    @Override
    public boolean equals(Object o) {
        VipLevel e = (VipLevel) o;
        return this.name.equals(e.getName()) &&
                this.exp == e.getExp() &&
                this.discount == e.getDiscount();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getExp() {
        return exp;
    }

    public void setExp(long exp) {
        this.exp = exp;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }
}
