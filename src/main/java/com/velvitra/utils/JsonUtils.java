/*
 * Converts between JSON and objects through one shared Gson instance, which Gson allows several
 * threads to use at once.
 */
package com.velvitra.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class JsonUtils {

    private static final Gson gson = new Gson();

    /**
     * Null when the text is not JSON of the given type.
     */
    public static Object fromJson(String json, Type type) {
        try {
            // A null or empty string yields null without an exception, and only parse errors are
            // caught.
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
