package com.dorvatro.librate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Rate counters kept as strings in one private SharedPreferences file per group, and rate events
 * written to the log.
 */
public class EventLogger {
    private static final String TAG = "EventLogger";

    public static void setValue(Context context, String group, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context, group).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns null when the key was never set.
     */
    public static String getValue(Context context, String group, String key) {
        return getPrefs(context, group).getString(key, null);
    }

    public static void logEvent(Context context, String group, String key, String value) {
        Log.i(TAG, group + ": " + key + " = " + value);
    }

    private static SharedPreferences getPrefs(Context context, String group) {
        return context.getSharedPreferences(group, Context.MODE_PRIVATE);
    }
}
