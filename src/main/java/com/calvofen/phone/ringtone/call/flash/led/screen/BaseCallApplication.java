/*
 * Keeps the application instance in a static field once onCreate runs, so getContext returns null
 * before that, and exposes the inherited applying-theme path as the current theme.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen;

import android.content.Context;

import com.raltara.app.RaltaRaApplication;

public class BaseCallApplication extends RaltaRaApplication {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * The applied theme's local path.
     */
    public static String getCurrentTheme() {
        return getApplyingUriPath();
    }
}
