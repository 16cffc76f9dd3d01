/*
 * Creates and upgrades the SQLite table that stores one type value per package name for
 * AppTaskUtils. The name column is the primary key, so a replace() on an existing name overwrites
 * its row.
 */
package com.quameza.youhua.processmgr.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

class TKDBOpenHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "apprunning";
    public static final String FIELD_PKG_NAME = "p_name";
    public static final String FIELD_PKG_TYPE = "p_type";
    private static final String TAG = "TKDBOpenHelper";

    private static final String TABLE_FORMATION =
            TABLE_NAME + " (" +
                    FIELD_PKG_NAME + " TEXT PRIMARY KEY," +
                    FIELD_PKG_TYPE + " INTEGER" +
            ");";
    private static final String DATABASE_NAME = "app_control.db";
    private static final int DATABASE_VERSION = 2;

    public TKDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_FORMATION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "Upgrading the DB, old: " + oldVersion + ", new: " + newVersion);
        // Only an upgrade from 1 to 2 is handled; rows are read into a map, the table is dropped
        // and recreated with the current schema, and the rows are written back. If reading fails,
        // the table is recreated empty; duplicate names collapse to the last row read.
        if (oldVersion == 1 && newVersion == 2) {
            Cursor cs = null;
            try {
                cs = db.query(TABLE_NAME, null,
                        null, null, null, null, null);
            } catch (Exception e) {
                Log.e(TAG, "Unknow exception:" + e.getMessage());
            }
            final HashMap<String, Integer> values = new HashMap<String, Integer>();
            if (cs != null) {
                if (cs.getCount() > 0) {
                    final int nameIndex = cs.getColumnIndex(FIELD_PKG_NAME);
                    final int typeIndex = cs.getColumnIndex(FIELD_PKG_TYPE);
                    while (cs.moveToNext()) {
                        values.put(cs.getString(nameIndex), cs.getInt(typeIndex));
                    }
                }
                cs.close();
            }
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
            for (String key : values.keySet()) {
                ContentValues v = new ContentValues();
                v.put(FIELD_PKG_NAME, key);
                v.put(FIELD_PKG_TYPE, values.get(key));
                db.replace(TABLE_NAME, null, v);
            }
        }
    }

}
