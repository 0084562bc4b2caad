package com.rendatro.sdk.utils.log;

import android.util.Log;

/**
 * Log wrapper: writes to android.util.Log only while isDebug is true.
 */
public class L {

    public static boolean isDebug;

    public static void i(String tag, String message) {
        if (isDebug) Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        if (isDebug) Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        if (isDebug) Log.w(tag, message);
    }
}
