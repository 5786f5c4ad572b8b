/*
 * Tells whether a service class is running by scanning the running-services list for a matching
 * class name.
 */
package com.raltara.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;

import com.raltara.app.RaltaRaApplication;

import java.util.List;

public class ServiceChecker {

    /**
     * Both fields are read once at class load, so the application context must exist before first
     * use.
     */
    private static Context appContext = RaltaRaApplication.getAppContext();
    private static ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);

    public static boolean isServiceRunning(Class<? extends Service> cls){
        boolean running = false;
        // Integer.MAX_VALUE requests the whole list; from Android 8 the platform returns only the
        // caller's own services.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
        for(ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos){
            if(runningServiceInfo.service.getClassName().equals(cls.getName())){
                running = true;
                break;
            }
        }
        return running;
    }
}
