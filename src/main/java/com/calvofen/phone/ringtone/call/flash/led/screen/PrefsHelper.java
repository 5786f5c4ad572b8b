/*
 * Stores and reads strings in the private preferences file named by prefsName, opening it lazily
 * on the first call from either method and reusing that handle afterwards.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static SharedPreferences preferences;
    public static String prefsName = "dialog_config";

    public static String saveString(Context context, String key, String content) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        // commit writes synchronously before the key is handed back unchanged to the caller.
        preferences.edit().putString(key, content).commit();
        return key;
    }

    public static String loadString(Context context, String key, String defaultValue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return preferences.getString(key, defaultValue);
    }
}
