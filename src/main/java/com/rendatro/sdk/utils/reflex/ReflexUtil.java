/*
 * Reads and writes an object's declared fields by reflection, including private ones but not
 * inherited ones. The getters return arrays in the order Class.getDeclaredFields gives, so values
 * from getFieldsValue can be written back with setFieldsValue on the same class by matching index.
 */
package com.rendatro.sdk.utils.reflex;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * description 反射工具
 */

public class ReflexUtil {

    /**
     * description 获取所有属性名
     */
    public static String[] getDeclaredFields(Class<?> clazz) {
        // A field named "$change" is reported as "change"; every other name is copied unchanged.
        Field[] fields = clazz.getDeclaredFields();
        String[] fieldsName = new String[fields.length];
        int i = 0;

        for (Field field : fields)
            if (field.getName().equals("$change")) {
                fieldsName[i] = "change";
                i++;
            } else {
                fieldsName[i] = field.getName();
                i++;
            }
        return fieldsName;
    }

    /**
     * description 获取类的所有属性和类型
     */
    public static String[][] getDeclaredFieldsAndType(Class<?> clazz) {
        // Row 0 holds the names and row 1 the type text from Class.toString, such as "int" for a
        // primitive or "class java.lang.String" for a class.
        Field[] fields = clazz.getDeclaredFields();
        int length = fields.length;
        // 第0行为属性名，第1行为类型
        String info[][] = new String[2][length];
        for (int i = 0; i < length; i++) {
            info[0][i] = fields[i].getName();
            info[1][i] = String.valueOf(fields[i].getType());
        }

        return info;
    }

    /**
     * description 获取所有属性的值
     */
    public static Object[] getFieldsValue(Class<?> clazz, Object model) {
        Field[] fields = clazz.getDeclaredFields();
        Object fieldValue[] = new Object[fields.length];
        // An IllegalAccessException stops the loop and leaves the later entries null.
        try {
            for (int i = 0; i < fields.length; i++) {
                fields[i].setAccessible(true);
                fieldValue[i] = fields[i].get(model);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fieldValue;
    }

    /**
     * description 获取属性类型
     */
    public static Class<?> getFieldType(Class<?> clazz, String fieldName) {
        // Returns null when no field of that name is declared on the class.
        Class<?> classType = null;
        try {
            classType = clazz.getDeclaredField(fieldName).getType();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return classType;
    }

    /**
     * description 获取所有属性类型
     */
    public static Class<?>[] getFieldsType(Class<?> clazz) {
        Field[] fields = clazz.getDeclaredFields();
        int length = fields.length;

        Class<?>[] classType = new Class[length];
        for (int i = 0; i < fields.length; i++) {
            classType[i] = fields[i].getType();
        }
        return classType;
    }

    /**
     * description 设置所有属性的值
     */
    public static void setFieldsValue(Class<?> clazz, Object model, Object[] fieldValue) {
        // fieldValue needs at least one entry per declared field, in the same order. A failure on
        // one field leaves the later fields unchanged.
        Field[] fields = clazz.getDeclaredFields();

        try {
            for (int i = 0; i < fields.length; i++) {
                fields[i].setAccessible(true);
                fields[i].set(model, fieldValue[i]);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * description 设置一个属性的值
     */
    public static void setFieldValue(Class<?> clazz, Object model, String key, Object value) {
        // A missing field or denied access is printed and ignored, and the model is left
        // unchanged.
        try {
            Field field = clazz.getDeclaredField(key);
            field.setAccessible(true);
            field.set(model, value);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
