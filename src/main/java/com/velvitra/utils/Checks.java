/*
 * Argument check that throws a NullPointerException naming the value, otherwise returning it.
 */
package com.velvitra.utils;

public class Checks {

    public static <T> T notNull(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return value;
    }
}
