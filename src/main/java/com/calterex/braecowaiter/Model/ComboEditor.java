/*
 * Singleton that holds the combo list shown while editing, copied from the application-wide combos
 * map by reset and narrowed by search. Position 0 is reserved, and get returns null for it.
 * Positions 1 to n map to list indexes 0 to n-1, so size is one more than the combo count.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterApplication;

import java.util.ArrayList;

public class ComboEditor {

    /**
     * Null until reset or search first runs, so size needs one of them called first.
     */
    private ArrayList<Group> combos;

    public void reset() {
        combos = new ArrayList<>();
        if (CalterexWaiterApplication.combos != null) {
            for (Group combo : CalterexWaiterApplication.combos.values()) {
                combos.add(combo);
            }
        }
    }

    /**
     * A non-empty key filters all combos anew; an empty or null key starts over from all combos.
     */
    public void search(String key) {
        // A null key also lands here, because the second test catches it.
        if ("".equals(key) || key == null) {
            reset();
        } else {
            reset();
            ArrayList<Group> result = new ArrayList<>();
            for (Group combo : combos) {
                // A combo matches when its name or its remark contains the key.
                if (combo.getName().contains(key) ||
                        combo.getRemark().contains(key)) {
                    result.add(combo);
                }
            }
            combos = result;
        }
    }

    public Group get(int position) {
        if (position == 0) {
            return null;
        } else if (CalterexWaiterApplication.combos == null ||
                position <= 0 ||
                position > CalterexWaiterApplication.combos.size()) {
            return null;
        } else {
            // With three combos, size returns 4 and get(2) returns combos.get(1).
            return combos.get(position - 1);    // 显示的序号从1开始
        }
    }

    public int size() {
        return combos.size() + 1;
    }

    private static ComboEditor ourInstance = new ComboEditor();

    public static ComboEditor getInstance() {
        return ourInstance;
    }

    private ComboEditor() {
    }
}
