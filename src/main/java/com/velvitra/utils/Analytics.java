/*
 * Thin wrappers over android.util.Log. log and logEvent write at info level, logDebug writes at
 * debug level, and both logError forms write at error level.
 */
package com.velvitra.utils;

import android.util.Log;

/**
 * The app's log lines.
 */
public class Analytics {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * The event name serves as the log tag.
     */
    public static void logEvent(String event, String value) {
        Log.i(event, value);
    }
}
