package com.rendatro.sdk.base.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Receives the database from DBHelper when it is opened, created or upgraded.
 */
public interface DBListener {
    void onDbOpened(SQLiteDatabase db);

    void onDbCreate(SQLiteDatabase db);

    void onDbUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
