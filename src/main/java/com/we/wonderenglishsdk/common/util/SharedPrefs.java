/*
 * Thin static wrappers over the application's default SharedPreferences, read and written by key.
 * Each call resolves the application context, so passing an Activity does not keep it referenced.
 * Writes use commit(), which writes to disk synchronously and blocks the calling thread; its
 * success flag is discarded.
 */
package com.we.wonderenglishsdk.common.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPrefs {
    /**
     * Returns defaultValue when the key is absent. A key stored under a different type throws
     * ClassCastException.
     */
    public static String getString2(Context context, String name, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).
                getString(name, defaultValue);
    }

    /**
     * commit() finishes before this method returns, so an immediate read sees the new value.
     */
    public static void putString2(Context context, String name, String value) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).
                edit().putString(name, value).commit();
    }

    public static void putBoolean2(Context context, String name, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).
                edit().putBoolean(name, value).commit();
    }

    public static void putInt2(Context context, String name, int value) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).
                edit().putInt(name, value).commit();
    }

    /**
     * Here the third parameter is the default returned when the key is absent, not a value to
     * store.
     */
    public static int getInt2(Context context, String name, int value) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt(name, value);
    }

    public static void putLong2(Context context, String name, long value) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).
                edit().putLong(name, value).commit();
    }

    public static long getLong2(Context context, String name, long value) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getLong(name, value);
    }
}
