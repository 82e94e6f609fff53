/*
 * Passes each level's tag and message straight to android.util.Log; since this class shares that
 * name, the calls use its full name.
 */
package com.evvirio.gd145.utils;

/**
 * App log calls in one place, handed to android.util.Log.
 */
public class Log {

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
