/*
 * Keeps a shared VIP level ladder and the experience earned per unit of cash, both parsed from a
 * JSON object. reset replaces the levels from the "ladder" array and reads "cashEXP" when present.
 * createBackup snapshots the current values so that isChanged can compare later edits against
 * them.
 */
package com.calterex.braecowaiter.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipLadder {

    private static ArrayList<VipLevel> levels = new ArrayList<>();
    private static ArrayList<VipLevel> oldLevels = new ArrayList<>();

    /**
     * Stays -1 until a payload containing cashEXP is read; if a later payload lacks that key, the
     * previous rate is kept.
     */
    private static int expPerCash = -1;
    private static int oldExpPerCash = -1;

    private static VipLadder ourInstance = new VipLadder();

    public void reset(JSONObject json) {
        levels = new ArrayList<>();

        try {
            if (json.has("ladder")) {
                JSONArray arr = json.getJSONArray("ladder");
                for (int i = 0; i < arr.length(); i++) {
                    levels.add(new VipLevel(
                            arr.getJSONObject(i).getString("name"),
                            arr.getJSONObject(i).getLong("EXP"),
                            arr.getJSONObject(i).getInt("discount")));
                }
                // One extra level is appended after the parsed ones; getLevelSize subtracts one so
                // that this entry is left out of the count.
                levels.add(new VipLevel("", 1000000, 9));
            }
            if (json.has("cashEXP")) {
                expPerCash = json.getInt("cashEXP");
            }
        } catch (JSONException e) {
            // A malformed entry stops parsing here, leaving any levels added before it in the
            // list.
            e.printStackTrace();
        }
    }

    /**
     * Copies each level into a new object, so later setter calls on the live levels do not alter
     * the backup that isChanged compares against.
     */
    public void createBackup() {
        oldLevels = new ArrayList<>();
        for (VipLevel e: levels) {
            oldLevels.add(new VipLevel(e.getName(), e.getExp(), e.getDiscount()));
        }
        oldExpPerCash = expPerCash;
    }

    /**
     * Compares the levels pairwise by index using VipLevel.equals, then compares the experience
     * rate.
     */
    public boolean isChanged() {
        for (int i = 0; i < levels.size(); i++) {
            if (!levels.get(i).equals(oldLevels.get(i))) {
                return true;
            }
        }
        return expPerCash != oldExpPerCash;
    }

    public int getExpPerCash() {
        return expPerCash;
    }

    public void setExpPerCash(int exp) {
        expPerCash = exp;
    }

    public boolean loaded() {
        return !levels.isEmpty();
    }

    public VipLevel getLevel(int index) {
        return levels.get(index);
    }

    public int getLevelSize() {
        return levels.size() - 1;
    }

    public static VipLadder getInstance() {
        return ourInstance;
    }

    private VipLadder() {
    }
}
