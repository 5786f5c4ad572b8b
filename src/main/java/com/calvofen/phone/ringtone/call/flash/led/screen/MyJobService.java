/*
 * Job that Firebase JobDispatcher runs when MyFirebaseMessagingService receives a data message. It
 * only logs.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "Performing long running task in scheduled job");
        // Returning false tells the dispatcher the job is finished and no background work remains.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the dispatcher not to reschedule the job after it is stopped.
        return false;
    }

}
