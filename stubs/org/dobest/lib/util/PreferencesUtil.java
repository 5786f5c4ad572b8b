// Stand-in for org.dobest.lib's PreferencesUtil: string values in a named SharedPreferences file.
package org.dobest.lib.util;

import android.content.Context;

public final class PreferencesUtil {
    private PreferencesUtil() {
    }

    public static void putString(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Returns null when the key was never written. */
    public static String getString(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
    }
}
