/*
 * Wraps a torch manager behind a singleton that stops any blinking before each change, so every
 * mode change starts from a stopped blink.
 */
package com.raltara.util;

import android.content.Context;
import android.content.Intent;

import com.torreza.torch.FlashlightManager;

public class FlashlightController {

    private static FlashlightController instance;
    private static Context appContext;
    private boolean torchOn = false;
    private boolean torchLocked = false;

    private FlashlightController(Context context) {
        try {
            appContext = context.getApplicationContext();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a new instance when none exists or the stored context is null, for example when the
     * constructor failed to read the application context.
     */
    public static FlashlightController getInstance(Context context) {
        if (instance == null || appContext == null)
            instance = new FlashlightController(context);
        return instance;
    }

    public void startBlinking() {
        FlashlightManager.getInstance(appContext).stopBlinking();
        // Blinking restarts with an interval of 200.
        FlashlightManager.getInstance(appContext).setInterval(200).startBlinking();
    }

    public void turnOn() {
        FlashlightManager.getInstance(appContext).stopBlinking();
        FlashlightManager.getInstance(appContext).turnOn();
    }

    public void turnOff() {
        FlashlightManager.getInstance(appContext).stopBlinking();
        FlashlightManager.getInstance(appContext).turnOff();

    }

    public void restoreMode(){
        FlashlightManager.getInstance(appContext).stopBlinking();
        FlashlightManager.getInstance(appContext).stop();
        if (appContext!=null){
            // After stopping the torch, sends a broadcast with this action to any receiver
            // registered for it; nothing is sent without a stored context.
            Intent recoveryLightModeIntent=new Intent("EasyFlashlight:recovery_light_mode");
            appContext.sendBroadcast(recoveryLightModeIntent);
        }
    }
}
