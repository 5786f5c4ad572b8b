// Stand-in for ExoPlayer's util class: builds the user agent string.
package com.google.android.exoplayer2.h;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class z {
    private z() {
    }

    public static String a(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
