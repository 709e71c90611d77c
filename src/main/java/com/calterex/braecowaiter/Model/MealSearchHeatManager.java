/*
 * Keeps one shared MealSearchHeatDB, opened with the application context when the singleton is
 * built, and passes reads and per-meal updates through to it. If opening throws IOException, the
 * stack trace is printed and db stays null.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterApplication;

import java.io.IOException;
import java.util.ArrayList;

public class MealSearchHeatManager {
    private static MealSearchHeatDB db;
    public ArrayList<MealSearchHeat> getData() {
        // If the earlier open failed, building a new instance retries it, sets the static db and
        // replaces the singleton before the call goes on.
        if (db == null) {
            ourInstance = new MealSearchHeatManager();
        }
        return db.getData();
    }
    public void update(int id) {
        if (db == null) {
            ourInstance = new MealSearchHeatManager();
        }
        db.update(id);
    }

    private static MealSearchHeatManager ourInstance = new MealSearchHeatManager();

    public static MealSearchHeatManager getInstance() {
        return ourInstance;
    }

    private MealSearchHeatManager() {
        try {
            db = MealSearchHeatDB.getInstance(CalterexWaiterApplication.getAppContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
