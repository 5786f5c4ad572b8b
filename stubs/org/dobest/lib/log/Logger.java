// Stand-in for org.dobest.lib's Logger: writes to android.util.Log.
package org.dobest.lib.log;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
