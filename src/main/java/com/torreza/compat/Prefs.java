/*
 * Reads and writes boolean and int values in one private SharedPreferences file named "config".
 * The file is reopened by name on every call, so every method shares the same store.
 */
package com.torreza.compat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存和获取SharedPrefrence内容。
 */

public class Prefs {
    /**
     * 保存一个boolean值。使用commit，即时生效。
     *
     * @return 保存结果，true保存成功，false保存失败。
     */

    public static boolean saveBoolean(Context ctx, String key, boolean value) {
        // MODE_PRIVATE keeps the file to this app. Using the same file name in every method is
        // what lets the getters see what the savers wrote.
        SharedPreferences settings = ctx.getSharedPreferences("config",
                                                              Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and its result is passed back, so the caller learns whether
        // the write reached storage.
        return editor.commit();
    }

    /**
     * 保存一个int值。使用commit，即时生效。
     *
     * @return 保存结果，true保存成功，false保存失败。
     */
    public static boolean saveInt(Context ctx, String key, int value) {
        SharedPreferences settings = ctx.getSharedPreferences("config",
                                                              Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * 获取一个boolean 值。
     */
    public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
        SharedPreferences settings = ctx.getSharedPreferences("config",
                                                              Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    /**
     * Returns defaultValue when the key is absent from the "config" file.
     */
    public static int getInt(Context ctx, String key, int defaultValue) {
        SharedPreferences settings = ctx.getSharedPreferences("config",
                                                              Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    /**
     * 获取一个boolean值，当配置中不存在时，默认值为false
     */
    public static boolean getBooleanDefaultFalse(Context ctx, String key){
        // Delegates with false, so a key that was never saved reads as false.
        return getBoolean(ctx, key, false);
    }
}
