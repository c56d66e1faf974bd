/*
 * Converts JSON text to objects with one shared Gson instance. Lists are built element by element
 * so that each element gets the concrete class.
 */
package com.weltenia.smarthome.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * json与实体之间的转换
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T jsonStringToObject(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> List<T> jsonArrayStringToList(String json, Class<T> cls) {
        List<T> list = new ArrayList<>();
        // A top-level value that is not an array makes getAsJsonArray throw, and "[]" gives an
        // empty list.
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            list.add(GSON.fromJson(element, cls));
        }
        return list;
    }
}
