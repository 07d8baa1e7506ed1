/*
 * Stores and reads typed values in one private SharedPreferences file through the application
 * context, so any Context works. put picks the editor method from the value's runtime type. get
 * picks the getter from the default's type, so a reader must pass a default of the type the value
 * was written with.
 */
package com.qw.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 偏好文件 (与 RUtils 共用同一个文件) 的存取
 */
public class SPUtils {

    public static final String FILE_NAME = "qw_sdk_prefs";

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Null removes the key. Other unlisted types are stored via toString, e.g. a Double 1.5 is
        // saved as "1.5" and can only be read back as a string.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory map at once and writes to disk in the background, so reads
        // in this process see the value immediately.
        editor.apply();
    }

    /** 按默认值的类型读取; 默认值为 null 时按字符串读取 */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // Reading a key stored as another type makes SharedPreferences throw ClassCastException.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
