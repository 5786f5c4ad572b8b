/*
 * Static helpers that read and write keys in the private "config" SharedPreferences. Boolean and
 * int calls go through Prefs, while the string and long calls open the file directly and write
 * with commit().
 */
package com.raltara.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torreza.compat.Prefs;

/**
 * Prefs under the app's name: the same private "config" file, so a value written here (such as
 * "open") is the one the flashlight screen reads through Prefs. Only the missing types are added.
 */
public class CachePrefs extends Prefs {

    public static boolean putBoolean(Context ctx, String key, boolean value) {
        return saveBoolean(ctx, key, value);
    }

    public static boolean getBoolean(Context ctx, String key) {
        return getBooleanDefaultFalse(ctx, key);
    }

    public static boolean putInt(Context ctx, String key, int value) {
        return saveInt(ctx, key, value);
    }

    public static boolean putString(Context ctx, String key, String value) {
        SharedPreferences settings = ctx.getSharedPreferences("config",
                                                              Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit() writes before returning and reports whether the write succeeded, and that
        // result is what this method returns.
        return editor.commit();
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(Context ctx, String key) {
        return getString(ctx, key, null);
    }

    public static String getString(Context ctx, String key, String defaultValue) {
        SharedPreferences settings = ctx.getSharedPreferences("config",
                                                              Context.MODE_PRIVATE);
        // SharedPreferences.getString throws ClassCastException when the key holds a non-string
        // value, so keys must not be shared across types.
        return settings.getString(key, defaultValue);
    }

    public static boolean putLong(Context ctx, String key, long value) {
        SharedPreferences settings = ctx.getSharedPreferences("config",
                                                              Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLong(Context ctx, String key, long defaultValue) {
        SharedPreferences settings = ctx.getSharedPreferences("config",
                                                              Context.MODE_PRIVATE);
        // getLong does not widen: a key stored as an int through SharedPreferences.putInt throws
        // ClassCastException here instead of returning the default.
        return settings.getLong(key, defaultValue);
    }
}
