/*
 * Translates Java field types into the three type vocabularies DBManage uses: declared SQLite
 * column types for createTable, read keys for findAll and addColumn, and write keys for insert and
 * update. It also holds the rule that picks the primary-key column. Each mapper treats primitive
 * and boxed forms alike, so int and Integer give the same string.
 */
package com.rendatro.sdk.base.db;

import java.util.Locale;

public class DBUtil {

    /**
     * 将类成员的变量类型转换成创建数据库表时的字符串
     */
    public static String dataTypeToCreateSqlDataType(Class<?> type) {
        // A null type, like any unmapped type at the end, yields the word null. long, byte, short
        // and char all share SQLite's integer type, which holds values of up to eight bytes.
        if (type == null) return "null";
        if (type.equals(int.class) || type.equals(Integer.class))
            return "integer";
        else if (type.equals(String.class))
            return "text";
        else if (type.equals(long.class) || type.equals(Long.class))
            return "integer";
        else if (type.equals(float.class) || type.equals(Float.class))
            return "float";
        else if (type.equals(double.class) || type.equals(Double.class))
            return "double";
        else if (type.equals(boolean.class) || type.equals(Boolean.class))
            return "bit";
        else if (type.equals(byte.class) || type.equals(Byte.class))
            return "integer";
        else if (type.equals(short.class) || type.equals(Short.class))
            return "integer";
        else if (type.equals(char.class) || type.equals(Character.class))
            return "integer";
        else if (type.equals(byte[].class) || type.equals(Byte[].class))
            return "BLOB";
        return "null";
    }


    /**
     * 将类成员的变量类型转换成sql语句中的字符串
     */
    public static String dataTypeToSqlDataType(Class<?> type) {
        // Unlike the create mapper, this one has no null check, so a null type throws
        // NullPointerException. String maps to text, which findAll reads through its text case.
        if (type.equals(int.class) || type.equals(Integer.class))
            return "integer";
        else if (type.equals(String.class))
            return "text";
        else if (type.equals(long.class) || type.equals(Long.class))
            return "long";
        else if (type.equals(float.class) || type.equals(Float.class))
            return "float";
        else if (type.equals(double.class) || type.equals(Double.class))
            return "double";
        else if (type.equals(boolean.class) || type.equals(Boolean.class))
            return "bit";
        else if (type.equals(byte.class) || type.equals(Byte.class))
            return "byte";
        else if (type.equals(short.class) || type.equals(Short.class))
            return "short";
        else if (type.equals(char.class) || type.equals(Character.class))
            return "char";
        else if (type.equals(byte[].class) || type.equals(Byte[].class))
            return "byte[]";
        // Unmapped types fall back to text, so findAll reads them with getString.
        return "text";
    }

    public static void sqlDataTypeToData() {

    }

    /**
     * 将类成员的变量类型转换成数据库存储时的字符串类型
     */
    public static String dataTypeToDbSaveDataType(Class<?> type) {
        // String maps to String here, not text, to match insert's case label. Unmapped types
        // return null, which insert and update skip.
        if (type.equals(int.class) || type.equals(Integer.class))
            return "integer";
        else if (type.equals(String.class))
            return "String";
        else if (type.equals(long.class) || type.equals(Long.class))
            return "long";
        else if (type.equals(float.class) || type.equals(Float.class))
            return "float";
        else if (type.equals(double.class) || type.equals(Double.class))
            return "double";
        else if (type.equals(boolean.class) || type.equals(Boolean.class))
            return "bit";
        else if (type.equals(byte.class) || type.equals(Byte.class))
            return "byte";
        else if (type.equals(short.class) || type.equals(Short.class))
            return "short";
        else if (type.equals(char.class) || type.equals(Character.class))
            return "char";
        else if (type.equals(byte[].class) || type.equals(Byte[].class))
            return "byte[]";
        return "null";
    }

    /**
     * 取第一个名称包含"ID"(不区分大小写)的字段为主键，没有则取第0个
     */
    public static int getColumnsPrimaryKey(String[] cloums) {
        // Starting at 0 means that a list with no ID-like name, or an empty list, gives index 0.
        // The test is a substring match, so for [name, width, userId] the result is 1, because
        // WIDTH contains ID.
        int keyIndex = 0;
        int size = cloums.length;
        for (int i = 0; i < size; i++) {
            // Locale.ROOT keeps the uppercasing independent of the device locale; under Turkish
            // rules, for example, id would not become ID.
            String upperStr = cloums[i].toUpperCase(Locale.ROOT);
            if (upperStr.contains("ID")) {
                keyIndex = i;
                break;
            }
        }
        return keyIndex;
    }

    public static String getDbPrimaryKey() {
        return null;
    }
}
