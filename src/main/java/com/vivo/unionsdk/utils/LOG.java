/*
 * Forwards each call unchanged to android.util.Log at the debug, info or error level, with an
 * optional throwable for info and error.
 */
package com.vivo.unionsdk.utils;

import android.util.Log;

public class LOG {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void i(String tag, String message, Throwable throwable) {
        Log.i(tag, message, throwable);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
