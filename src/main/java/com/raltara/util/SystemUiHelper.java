/*
 * Provides two window helpers: one decides whether the device shows an on-screen navigation bar,
 * and the other hides the system bars and reapplies that whenever their visibility changes.
 */
package com.raltara.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Method;

public class SystemUiHelper {

    public static boolean hasNavigationBar(Context ctx) {
        Resources res = ctx.getResources();
        // Reads the framework's boolean resource; when that resource is absent, the answer stays
        // false.
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean b = false;

        if (resourceId > 0) {
            b = res.getBoolean(resourceId);
        }

        // Then check using heuristic as not all devices you have correctly provide
        // value for the aboves
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // The hidden system property overrides the resource: "1" forces false and "0" forces
            // true, while any other value or a reflection failure keeps the resource's answer.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride))
                b = false;
            else if ("0".equals(navBarOverride))
                b = true;
        } catch (Exception e) {
        }

        return b;
    }

    public static void applyImmersiveMode(Window window) {
        // From Android 4.4, stable layout with sticky immersive flags is used; older releases get
        // low-profile mode instead.
        int uiOptions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LOW_PROFILE);
        window.getDecorView().setSystemUiVisibility(uiOptions);
        // Reapplying the flags on each visibility change hides the bars again after the user
        // reveals them; this listener replaces any earlier one on the decor view.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                applyImmersiveMode(window);
            }
        });
    }

}
