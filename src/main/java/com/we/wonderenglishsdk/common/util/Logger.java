package com.we.wonderenglishsdk.common.util;

import android.util.Log;

/**
 * The SDK's log: every form writes to logcat under the caller's tag.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.i(tag, "" + message);
    }

    /**
     * The flag says whether to write the line at all.
     */
    public static void log(boolean enabled, String tag, String message) {
        if (enabled) {
            log(tag, message);
        }
    }

    public static void log(String tag, String message, int value) {
        log(tag, message + value);
    }

    public static void d(String tag, String message) {
        Log.d(tag, "" + message);
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void logMessage(String message) {
        log("Logger", message);
    }
}
