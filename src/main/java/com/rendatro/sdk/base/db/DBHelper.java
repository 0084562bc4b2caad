/*
 * Opens a SQLite database by file name and version, with no cursor factory, and forwards the
 * helper's create, upgrade and open callbacks to the DBListener given to setDbListener. With no
 * listener set they do nothing, so a listener set after the first open misses onCreate and
 * onUpgrade.
 */
package com.rendatro.sdk.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database file and hands it to the DBListener on create, upgrade and open.
 */
public class DBHelper extends SQLiteOpenHelper {
    private DBListener dbListener;

    public DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public void setDbListener(DBListener listener) {
        dbListener = listener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (dbListener != null) dbListener.onDbCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (dbListener != null) dbListener.onDbUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (dbListener != null) dbListener.onDbOpened(db);
    }
}
