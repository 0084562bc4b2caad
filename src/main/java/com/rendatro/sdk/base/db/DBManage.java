/*
 * Maps plain Java objects to SQLite tables by reflection. Each class becomes a table named after
 * its simple name, and each declared field becomes a column. One shared instance is built through
 * DbBuilder.create and then fetched with getInstance, and the builder's listener receives the
 * database create and upgrade events. The write paths (save, saveArray, update, delete) read field
 * names, types and values through ReflexUtil, turn each type into a key with DBUtil and put the
 * values into ContentValues. findAll goes the other way and builds one object per cursor row.
 */
package com.rendatro.sdk.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rendatro.sdk.utils.reflex.ReflexUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 管理数据库
 */
public class DBManage<T> extends DBbase {

    /**
     * Returns null until DbBuilder.create has run once; it never builds the instance itself.
     */
    public static DBManage getInstance() {
        return DbBuilder.INSTANCE;
    }

    /**
     * Holds the settings for the shared instance, defaulting to the name djc.db and version 1.
     * After the first create, the settings of any later builder are ignored, because create just
     * returns the existing instance.
     */
    public static class DbBuilder {

        private Context app;
        private String dbName = "djc.db";
        private int version = 1;
        /**
         * volatile so the double-checked lock in create publishes a fully built instance to other
         * threads.
         */
        private static volatile DBManage INSTANCE;
        DBManage.DBManageListener dbManageListener;

        public DbBuilder(Context context) {
            // Keeping the application context, not the one passed in, stops the long-lived
            // singleton from holding on to a shorter-lived context such as an Activity.
            this.app = context.getApplicationContext();
        }

        public DbBuilder setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DbBuilder setDBManageListener(DBManage.DBManageListener listener) {
            this.dbManageListener = listener;
            return this;
        }

        public DbBuilder setVersion(int version) {
            this.version = version;
            return this;
        }

        /**
         * Double-checked locking: the unlocked test skips the lock once the instance is built, and
         * the locked test stops two racing threads from both constructing one.
         */
        public DBManage create() {
            if (INSTANCE == null) {
                synchronized (DBManage.class) {
                    if (INSTANCE == null) {
                        DBManage manage = new DBManage(app, dbName, version);
                        // The listener is attached only after construction, which is why the
                        // callbacks below test it for null. It is set before the instance is
                        // published, so no other thread opens the database without it.
                        manage.setDBManageListener(dbManageListener);
                        INSTANCE = manage;
                    }
                }
            }
            return INSTANCE;
        }
    }

    private DBManageListener mDBManageListener;

    public interface DBManageListener {
        public void onDbCreate(DBManage helper);

        public void onDbUpgrade(
                DBManage helper, int oldVersion, int newVersion);
    }

    /**
     * Runs the base handling first, then passes this manager, not the raw SQLiteDatabase, to the
     * listener if one is set, so listener code can call methods such as createTable(Class) on it.
     */
    public void onDbCreate(SQLiteDatabase db) {
        super.onDbCreate(db);
        if (mDBManageListener != null) {
            mDBManageListener.onDbCreate(this);
        }
    }


    public void onDbOpened(SQLiteDatabase db) {
        super.onDbOpened(db);
    }

    /**
     * Passes the version numbers through unchanged after the base handling, so with oldVersion 1
     * and newVersion 2 the listener receives (this, 1, 2).
     */
    public void onDbUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDbUpgrade(db, oldVersion, newVersion);
        if (mDBManageListener != null) {
            mDBManageListener.onDbUpgrade(this, oldVersion, newVersion);
        }
    }

    public void setDBManageListener(DBManageListener listener) {
        mDBManageListener = listener;
    }

    /**
     * Private, so instances come only from DbBuilder.create.
     */
    private DBManage(Context app, String dbName, int version) {
        super(app, dbName, version);
    }

    /**
     * Builds a create table statement from the declared fields, pairing names and types by index,
     * so both ReflexUtil calls must list fields in the same order. For class User with userId:int
     * and name:String it yields create table User (userId integer primary key, name text ). Only
     * the index chosen by getColumnsPrimaryKey gets primary key. There is no if not exists, so
     * creating an existing table makes execSQL throw.
     */
    public void createTable(Class<?> type) {
        Class<?>[] cloums = ReflexUtil.getFieldsType(type);
        String[] cloumsName = ReflexUtil.getDeclaredFields(type);
        int num = cloumsName.length;
        String[] cloumsSqlType = new String[num];
        int key = DBUtil.getColumnsPrimaryKey(cloumsName);

        for (int i = 0; i < num; i++) {
            cloumsSqlType[i] = DBUtil.dataTypeToCreateSqlDataType(cloums[i]);
        }

        StringBuilder createTable = new StringBuilder();
        String tableName = type.getSimpleName();
        createTable.append("create table ");
        createTable.append(tableName);
        createTable.append(" (");
        for (int i = 0; i < num; i++) {
            createTable.append(cloumsName[i]);
            createTable.append(" ");
            createTable.append(cloumsSqlType[i]);
            if (i == key) {
                createTable.append(" primary key");
            }
            if (i < num - 1) {
                createTable.append(", ");
            }
        }
        createTable.append(" )");
        createTable(createTable.toString());
    }

    /**
     * 执行建表的sql语句
     */
    public void createTable(String sql) {
        log(" 创建表格:" + sql);
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL(sql);
    }

    /**
     * Takes the column type from dataTypeToSqlDataType, so a long field is added as long and a
     * byte field as byte, where createTable would declare both as integer. Unlike
     * addColumn(String), it does not call closeDatabase afterwards.
     */
    public void addColumn(Class type, String columName) {
        String sql = "alter table " + type.getSimpleName() + " add " + columName + " " + DBUtil.dataTypeToSqlDataType(ReflexUtil.getFieldType(type, columName));
        execSQL(getWritableDatabase(), sql);
    }

    public void addColumn(String sql) {
        SQLiteDatabase database = getWritableDatabase();
        execSQL(database, sql);
        closeDatabase();
    }
    /**
     * Opens the writable database and calls closeDatabase after each statement. The private
     * overload below only logs and executes, for callers that already hold a database.
     */
    public void execSQL(String sql) {
        SQLiteDatabase database = getWritableDatabase();
        execSQL(database, sql);
        closeDatabase();
    }

    private void execSQL(SQLiteDatabase database, String sql) {
        log("sql = " + sql);
        database.execSQL(sql);
    }

    /**
     * No if exists is used, so dropping a table that is absent throws from execSQL.
     */
    public void removeTable(Class<?> type) {
        String tableName = type.getSimpleName();
        execSQL("drop table " + tableName);
    }

    /**
     * Removes every row but keeps the table and its columns.
     */
    public void deleteTableData(Class<?> type) {
        String tableName = type.getSimpleName();
        execSQL("delete from " + tableName);
    }

    /**
     * Writes one object's row and returns its row id, or -1, which SQLiteDatabase.replace reports
     * on error.
     */
    public long save(Object data) {
        long num = -1;
        Class<?> type = data.getClass();
        String tableName = type.getSimpleName();

        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        String[] cloums = ReflexUtil.getDeclaredFields(type);
        Object[] objects = ReflexUtil.getFieldsValue(type, data);
        num = insert(database, values, tableName, objects, cloums, ReflexUtil.getFieldsType(type));
        closeDatabase();
        return num;
    }

    /**
     * Field layout is read from the first element only, so an empty list throws and every element
     * must be of that class. The return value is the row id of the last insert, not a count, or -1
     * when the batch was rolled back.
     */
    public long saveArray(List<Object> array) {
        long num = -1;
        Class<?> type = array.get(0).getClass();
        String[] cloums = ReflexUtil.getDeclaredFields(type);
        Class<?>[] cloumsTypes = ReflexUtil.getFieldsType(type);
        String tableName = type.getSimpleName();
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        // All inserts share one transaction. Any exception skips setTransactionSuccessful, so
        // endTransaction rolls back the whole batch and -1 is returned.
        database.beginTransaction();
        try {
            for (Object d : array) {
                num = insert(database, values, tableName, ReflexUtil.getFieldsValue(type, d), cloums, cloumsTypes);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            num = -1;
        } finally {
            database.endTransaction();
        }

        closeDatabase();
        return num;
    }

    /**
     * Writes with replace, so a row whose primary key already exists is replaced, not duplicated.
     * The map is cleared first because saveArray reuses one ContentValues for every element. A
     * field whose type maps to null matches no case and is left out of the row.
     */
    private long insert(SQLiteDatabase database, ContentValues values,
                        String tableName, Object[] objects, String[] cloums, Class<?>[] cloumsTypes) {
        values.clear();
        int num = cloums.length;
        for (int i = 0; i < num; i++) {
            String column = cloums[i];
            String value = String.valueOf(objects[i]);
            String type = DBUtil.dataTypeToDbSaveDataType(cloumsTypes[i]);
            log("save save: column = " + column + " ,type = " + type + " ,value = " + value);
            switch (type) {
                case "integer":
                    values.put(cloums[i], (Integer) objects[i]);
                    break;
                case "String":
                    values.put(cloums[i], (String) objects[i]);
                    break;
                case "float":
                    values.put(cloums[i], (Float) objects[i]);
                    break;
                case "double":
                    values.put(cloums[i], (Double) objects[i]);
                    break;
                case "bit":
                    // The primitive casts here and below unbox, so a null Boolean, Long, Byte,
                    // Short or Character field throws NullPointerException. Null Integer, String,
                    // Float, Double or byte[] values are stored as SQL NULL.
                    values.put(cloums[i], (boolean) objects[i]);
                    break;
                case "long":
                    values.put(cloums[i], (long) objects[i]);
                    break;
                case "byte":
                    values.put(cloums[i], (byte) objects[i]);
                    break;
                case "short":
                    values.put(cloums[i], (short) objects[i]);
                    break;
                case "char":
                    // A char is stored as its code, so 'A' becomes 65, which findAll turns back
                    // into a char with a cast.
                    values.put(cloums[i], (int) (char) objects[i]);
                    break;
                case "byte[]":
                    values.put(cloums[i], (byte[]) objects[i]);
                    break;
            }
        }

        // cloums[0] is the null-column hack: if the map were empty, that column would be inserted
        // as NULL so the statement stays valid.
        return database.replace(tableName, cloums[0], values);
    }

    /**
     * Uses the same type mapping as insert but fills a fresh ContentValues. Every field, the key
     * included, is written to each matched row, and the number of changed rows is returned.
     */
    private int update(SQLiteDatabase database,
                       String tableName, Object[] objects, String[] cloums,
                       Class<?>[] cloumsTypes, String whereClause, String[] whereArgs) {
        ContentValues values = new ContentValues();
        int num = cloums.length;
        for (int i = 0; i < num; i++) {
            String column = cloums[i];
            String value = String.valueOf(objects[i]);
            String type = DBUtil.dataTypeToDbSaveDataType(cloumsTypes[i]);
            log("save save: column = " + column + " ,type = " + type + " ,value = " + value);
            switch (type) {
                case "integer":
                    values.put(cloums[i], (Integer) objects[i]);
                    break;
                case "String":
                    values.put(cloums[i], (String) objects[i]);
                    break;
                case "float":
                    values.put(cloums[i], (Float) objects[i]);
                    break;
                case "double":
                    values.put(cloums[i], (Double) objects[i]);
                    break;
                case "bit":
                    values.put(cloums[i], (boolean) objects[i]);
                    break;
                case "long":
                    values.put(cloums[i], (long) objects[i]);
                    break;
                case "byte":
                    values.put(cloums[i], (byte) objects[i]);
                    break;
                case "short":
                    values.put(cloums[i], (short) objects[i]);
                    break;
                case "char":
                    values.put(cloums[i], (int) (char) objects[i]);
                    break;
                case "byte[]":
                    values.put(cloums[i], (byte[]) objects[i]);
                    break;
            }
        }

        return database.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * The caller supplies the where clause, and a null whereClause updates every row of the table.
     */
    public int update(Object data, String whereClause, String[] whereArgs) {
        int num = -1;
        Class<?> type = data.getClass();
        String[] cloums = ReflexUtil.getDeclaredFields(type);
        Class<?>[] cloumsTypes = ReflexUtil.getFieldsType(type);
        String tableName = type.getSimpleName();
        SQLiteDatabase database = getWritableDatabase();
        num = update(database, tableName, ReflexUtil.getFieldsValue(type, data), cloums, cloumsTypes, whereClause, whereArgs);
        closeDatabase();
        return num;
    }

    /**
     * Matches rows on the key column from getColumnsPrimaryKey. For userId = 7 the clause is
     * userId=? with the argument "7". Returns 0 when no row has that key.
     */
    public int update(Object data) {
        int num = -1;
        Class<?> type = data.getClass();
        String[] cloums = ReflexUtil.getDeclaredFields(type);
        Class<?>[] cloumsTypes = ReflexUtil.getFieldsType(type);
        String tableName = type.getSimpleName();
        SQLiteDatabase database = getWritableDatabase();
        Object[] values = ReflexUtil.getFieldsValue(type, data);
        int keyIndex = DBUtil.getColumnsPrimaryKey(cloums);
        num = update(database, tableName, values, cloums, cloumsTypes, cloums[keyIndex] + "=?", new String[]{String.valueOf(values[keyIndex])});
        closeDatabase();
        return num;
    }

    /**
     * Needs a no-arg constructor reachable by newInstance; if instantiation fails, an
     * IllegalStateException is thrown. Columns are read by the dataTypeToSqlDataType names, and
     * each row is cast unchecked to T.
     */
    public List<T> findAll(Class<?> type) {

        String tableName = type.getSimpleName();
        List<T> array = new ArrayList();
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from " + tableName, null);
        String[] cloums = ReflexUtil.getDeclaredFields(type);
        Class<?>[] cloumsTypes = ReflexUtil.getFieldsType(type);
        int num = cloums.length;
        try {
            while (cursor.moveToNext()) {
                // A new object is made for each row, and any field that matches no case below
                // keeps the value its constructor gave it.
                Object data = type.newInstance();
                for (int i = 0; i < num; i++) {
                    String cloumType = DBUtil.dataTypeToSqlDataType(cloumsTypes[i]);
                    switch (cloumType) {
                        case "integer":
                            int integer = cursor.getInt(cursor.getColumnIndex(cloums[i]));
                            log("findAll column type = " + cloumType + ", column = " + cloums[i] + " ,value=" + integer);
                            ReflexUtil.setFieldValue(type, data, cloums[i], integer);
                            break;
                        case "String":
                        case "text":
                            String text = cursor.getString(cursor.getColumnIndex(cloums[i]));
                            log("findAll column type = " + cloumType + ", column = " + cloums[i] + " ,value=" + text);
                            ReflexUtil.setFieldValue(type, data, cloums[i], text);
                            break;
                        case "float":
                            float value = cursor.getFloat(cursor.getColumnIndex(cloums[i]));
                            log("findAll column type = " + cloumType + ", column = " + cloums[i] + " ,value=" + value);
                            ReflexUtil.setFieldValue(type, data, cloums[i], value);
                            break;
                        case "double":
                            double doubleValue = cursor.getDouble(cursor.getColumnIndex(cloums[i]));
                            log("findAll column type = " + cloumType + ", column = " + cloums[i] + " ,value=" + doubleValue);
                            ReflexUtil.setFieldValue(type, data, cloums[i], doubleValue);
                            break;
                        case "bit":
                            integer = cursor.getInt(cursor.getColumnIndex(cloums[i]));
                            log("findAll column type = " + cloumType + ", column = " + cloums[i] + " ,value=" + integer);
                            // Booleans were stored as 0 or 1, and any non-zero integer reads back
                            // as true.
                            ReflexUtil.setFieldValue(type, data, cloums[i], integer == 0 ? false : true);
                            break;
                        case "long":
                            long longValue = cursor.getLong(cursor.getColumnIndex(cloums[i]));
                            log("findAll column type = " + cloumType + ", column = " + cloums[i] + " ,value=" + longValue);
                            ReflexUtil.setFieldValue(type, data, cloums[i], longValue);
                            break;
                        case "byte":
                            integer = cursor.getInt(cursor.getColumnIndex(cloums[i]));
                            log("findAll column type = " + cloumType + ", column = " + cloums[i] + " ,value=" + (byte) integer);
                            // The value is read as an int and narrowed, so a stored 300 would come
                            // back as 44.
                            ReflexUtil.setFieldValue(type, data, cloums[i], (byte) integer);
                            break;
                        case "short":
                            short shortValue = cursor.getShort(cursor.getColumnIndex(cloums[i]));
                            log("findAll column type = " + cloumType + ", column = " + cloums[i] + " ,value=" + shortValue);
                            ReflexUtil.setFieldValue(type, data, cloums[i], shortValue);
                            break;
                        case "char":
                            integer = cursor.getInt(cursor.getColumnIndex(cloums[i]));
                            log("findAll column type = " + cloumType + ", column = " + cloums[i] + " ,value=" + (char) integer);
                            ReflexUtil.setFieldValue(type, data, cloums[i], (char) integer);
                            break;
                        case "byte[]":
                            byte[] bytes = cursor.getBlob(cursor.getColumnIndex(cloums[i]));
                            log("findAll column type = " + cloumType + ", column = " + cloums[i] + " ,value=" + Arrays.toString(bytes));
                            ReflexUtil.setFieldValue(type, data, cloums[i], bytes);
                            break;
                    }
                }
                // Unchecked cast: nothing ties type to T, so a mismatch surfaces only where the
                // caller uses the element.
                array.add((T) data);
            }
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }finally {
            // Runs even when instantiation throws, so the cursor is closed and closeDatabase is
            // called on every path.
            if (cursor!=null){
                cursor.close();
            }
            closeDatabase();
        }
        return array;
    }

    /**
     * Returns a live cursor without calling closeDatabase; the caller must close the cursor when
     * done.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        SQLiteDatabase database = getWritableDatabase();
        return database.rawQuery(sql, selectionArgs);
    }

    /**
     * Passes straight to SQLiteDatabase.query with the same open-cursor rule as rawQuery, and
     * nulls leave clauses out.
     */
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy, String limit) {
        SQLiteDatabase database = getWritableDatabase();
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Deletes by the same key column as update(Object) and returns the number of rows removed, 0
     * when none matched.
     */
    public int delete(Object data) {
        int num;
        Class<?> type = data.getClass();
        String[] cloums = ReflexUtil.getDeclaredFields(type);
        Object[] obj = ReflexUtil.getFieldsValue(type, data);
        int keyIndex = DBUtil.getColumnsPrimaryKey(cloums);
        SQLiteDatabase database = getWritableDatabase();
        num = database.delete(type.getSimpleName(), cloums[keyIndex] + "=?", new String[]{String.valueOf(obj[keyIndex])});
        closeDatabase();
        return num;
    }

    /**
     * Empty body, so every log string built above is discarded.
     */
    private void log(String msg) {
    }
}
