/*
 * Opens the SQLite database for meal search heat and defines its single table, keyed by meal id,
 * with a heat count that starts at 0.
 */
package com.calterex.braecowaiter.Model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the MealSearchHeat table: one row per meal id with its search heat.
 */
public class MealSearchHeatDBHelper extends SQLiteOpenHelper {

    public MealSearchHeatDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID INTEGER PRIMARY KEY makes the meal id the row key, so there is one row per meal; HEAT
        // takes 0 when an insert leaves it out.
        db.execSQL("CREATE TABLE " + MealSearchHeatDB.TABLE_NAME + " (ID INTEGER PRIMARY KEY, HEAT INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so all stored heat is lost on
        // upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + MealSearchHeatDB.TABLE_NAME);
        onCreate(db);
    }
}
