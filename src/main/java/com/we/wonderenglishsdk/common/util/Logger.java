package com.we.wonderenglishsdk.common.util;

import android.util.Log;

/**
 * The SDK's log. Every form writes one debug line to the system log under the caller's tag.
 */
public class Logger {
    private static final String DEFAULT_TAG = "WonderEnglish";

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Writes only when enabled is true.
     */
    public static void log(boolean enabled, String tag, String msg) {
        if (enabled) {
            log(tag, msg);
        }
    }

    /**
     * The value follows the message, e.g. "record stop seconds:" and 3 give "record stop seconds:3".
     */
    public static void log(String tag, String msg, int value) {
        log(tag, msg + value);
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void logMessage(String msg) {
        log(DEFAULT_TAG, msg);
    }
}
