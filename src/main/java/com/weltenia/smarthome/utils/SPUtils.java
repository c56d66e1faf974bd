/*
 * Wraps one private preferences file. put stores a value under the type of its runtime class, get
 * reads under the type of its default, and lists are stored as one JSON string. A key must be read
 * with a default of the type it was written with, or SharedPreferences throws ClassCastException.
 */
package com.weltenia.smarthome.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地键值保存 (SharedPreferences): 值的类型由传入的值或默认值决定
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Every other type is stored as its text, so a Double 1.5 becomes "1.5" and must be
            // read back with a String default.
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, and the new value is readable at once within the
        // same process.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    public static void saveList(Context context, String key, List<String> list) {
        sp(context).edit().putString(key, new Gson().toJson(list)).apply();
    }

    /** 未保存过时为空列表 */
    public static List<String> getList(Context context, String key) {
        String json = sp(context).getString(key, null);
        // Copied into an ArrayList because Arrays.asList is fixed-size, so callers can add to the
        // result.
        return json == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(new Gson().fromJson(json, String[].class)));
    }
}
