package com.raltara.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class OverlayStarter {

    /**
     * Opens this app's details screen in Settings, where its permissions are granted; the caller
     * shows the permission guide over it. NEW_TASK because the context is the application's.
     * Failures are only printed.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
