/*
 * Static get and put helpers over the default SharedPreferences, fetched anew from the application
 * context on every call. Writes use apply, so they show in memory at once and reach disk in the
 * background. The get and put overloads choose the stored type from the Java type of the default
 * or value passed.
 */
package com.velvitra.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velvitra.app.VelviTraApp;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings store: the default shared preferences of the application.
 */
public class PrefUtils {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(VelviTraApp.getAppContext());
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    /**
     * The overload is chosen by the default's type: get(key, 5L) reads a long and get(key, 5)
     * reads an int, and SharedPreferences throws ClassCastException when the key holds another
     * type.
     */
    public static boolean get(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public static String get(String key, String defValue) {
        return getString(key, defValue);
    }

    public static int get(String key, int defValue) {
        return getInt(key, defValue);
    }

    public static long get(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, int value) {
        putInt(key, value);
    }

    public static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * A copy of the stored set, empty when there is none.
     */
    public static Set<String> getStringSet(String key) {
        // SharedPreferences does not allow the set it returns to be modified, so handing back a
        // copy lets callers edit the result.
        return new HashSet<>(prefs().getStringSet(key, new HashSet<String>()));
    }

    public static void putStringSet(String key, Set<String> value) {
        prefs().edit().putStringSet(key, value).apply();
    }

    /**
     * Reads a copy, adds the value and writes the set back; a value already present leaves the
     * stored set unchanged.
     */
    public static void addToStringSet(String key, String value) {
        Set<String> set = getStringSet(key);
        set.add(value);
        putStringSet(key, set);
    }
}
