/*
 * Keeps a per-dish search count in a local SQLite table and returns the dishes in order of most
 * searches. One process-wide instance opens the database for writing once. getData joins the
 * stored ids against the current Menu to drop dishes no longer listed and attach their names, and
 * update raises one dish's count.
 */
package com.calterex.braecowaiter.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MealSearchHeatDB {

    public static final String DB_NAME = "MealSearchHeat.db";
    public static final String TABLE_NAME = "MealSearchHeat";
    public static final int VERSION = 1;

    private static MealSearchHeatDB db;
    private SQLiteDatabase sqliteDatabase;
    private MealSearchHeatDBHelper dbHelper;

    private MealSearchHeatDB(Context context) throws IOException {
        dbHelper = new MealSearchHeatDBHelper(context, DB_NAME, null, VERSION);
        sqliteDatabase = dbHelper.getWritableDatabase();
    }

    /**
     * Synchronized so only one instance is created; the first caller's context is the one used.
     */
    public synchronized static MealSearchHeatDB getInstance(Context context) throws IOException {
        if (db == null) {
            db = new MealSearchHeatDB(context);
        }
        return db;
    }

    public ArrayList<MealSearchHeat> getData() {
        ArrayList<MealSearchHeat> mealSearchHeats = new ArrayList<>();
        Cursor cursor = sqliteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
        MealSearchHeat mealSearchHeat;
        if (cursor.moveToFirst()) {
            do {
                mealSearchHeat = new MealSearchHeat();
                mealSearchHeat.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                mealSearchHeat.setHeat(cursor.getInt(cursor.getColumnIndex("HEAT")));
                mealSearchHeats.add(mealSearchHeat);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // 去掉菜单中已不存在的餐品，并补上名称
        int currentHeatIndex = 0;
        // The index advances only when an entry is kept, so a removal does not skip the entry that
        // slides into its place.
        while (currentHeatIndex < mealSearchHeats.size()) {
            int position = Menu.getInstance().getPositionFromId(mealSearchHeats.get(currentHeatIndex).getId());
            if (position == -1) {
                mealSearchHeats.remove(currentHeatIndex);
            } else {
                mealSearchHeats.get(currentHeatIndex).setName(((Meal) Menu.getInstance().get(position)).getCName());
                currentHeatIndex++;
            }
        }

        // Highest count first; Collections.sort is stable, so ties keep the order the table
        // returned.
        Collections.sort(mealSearchHeats, new Comparator<MealSearchHeat>() {
            @Override
            public int compare(MealSearchHeat lhs, MealSearchHeat rhs) {
                return (lhs.getHeat() > rhs.getHeat()) ? -1 : ((lhs.getHeat() < rhs.getHeat()) ? 1 : 0);
            }
        });

        return mealSearchHeats;
    }


    /**
     * Reads the current count, using 0 when the dish has no row, and adds one. A result of 1
     * inserts a row; anything higher updates the existing row. Returns the id passed in, not the
     * new count.
     */
    public int update(int id) {
        int heat = 0;
        Cursor cursor = sqliteDatabase.query(TABLE_NAME, new String[]{"ID,HEAT"}, "ID=?", new String[]{"" + id}, null, null, null, null);
        if (cursor.moveToFirst()) {
            heat = cursor.getInt(cursor.getColumnIndex("HEAT"));
        }
        cursor.close();

        heat++;
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("HEAT", heat);
        if (heat == 1) {
            sqliteDatabase.insert(TABLE_NAME, null, contentValues);
        } else {
            sqliteDatabase.update(TABLE_NAME, contentValues, "ID = ?", new String[]{"" + id});
        }

        return id;
    }


}
