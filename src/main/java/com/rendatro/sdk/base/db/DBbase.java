/*
 * Shares one SQLiteDatabase among callers by reference counting. The call that raises the open
 * count from 0 to 1 opens it through DBHelper, later calls get the same handle, and closeDatabase
 * closes it when the count drops back to 0. Each get call must therefore be paired with exactly
 * one closeDatabase. DBHelper's open, create and upgrade callbacks replace the stored handle.
 */
package com.rendatro.sdk.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DBbase implements DBListener {
    private DBHelper dbHelper;
    protected AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase db;

    protected DBbase(Context context, String dbName, int version) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context, dbName, version);
            dbHelper.setDbListener(this);
        }
    }

    public SQLiteDatabase getWritableDatabase() {
        synchronized (this) {
            // Only the first opener sets the mode. If getReadableDatabase opened it, a later
            // getWritableDatabase returns that same handle without enabling write-ahead logging.
            if (mOpenCounter.incrementAndGet() == 1) {
                db = dbHelper.getWritableDatabase();
                db.enableWriteAheadLogging();
            }
            return db;
        }
    }

    public SQLiteDatabase getReadableDatabase() {
        synchronized (this) {
            if (mOpenCounter.incrementAndGet() == 1) {
                db = dbHelper.getReadableDatabase();
            }
            return db;
        }
    }

    public void closeDatabase() {
        synchronized (this) {
            if (mOpenCounter.decrementAndGet() == 0) {
                db.close();
            }
        }
    }

    /**
     * 打开
     */
    @Override
    public void onDbOpened(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * 创建
     */
    @Override
    public void onDbCreate(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * 更新
     */
    @Override
    public void onDbUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.db = db;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

}
