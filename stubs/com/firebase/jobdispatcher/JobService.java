// Stand-in for Firebase JobDispatcher's job service: a Service whose start Intent carries the job to run.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;

public abstract class JobService extends Service {
    static final String EXTRA_TAG = "jobdispatcher.tag";
    static final String EXTRA_EXTRAS = "jobdispatcher.extras";
    static final String EXTRA_LIFETIME = "jobdispatcher.lifetime";
    static final String EXTRA_RECURRING = "jobdispatcher.recurring";
    static final String EXTRA_REPLACE = "jobdispatcher.replace";
    static final String EXTRA_CONSTRAINTS = "jobdispatcher.constraints";

    public abstract boolean onStartJob(@NonNull JobParameters job);

    public abstract boolean onStopJob(@NonNull JobParameters job);

    // Runs the job; when onStartJob says no work is left, the service stops.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !onStartJob(new Params(intent, getClass().getName()))) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null, whereas the library's JobService returns a binder for the scheduler.
        return null;
    }

    // The job's parameters as they came in the start Intent.
    private static final class Params implements JobParameters {
        private final Intent intent;
        private final String service;

        Params(Intent intent, String service) {
            this.intent = intent;
            this.service = service;
        }

        @Override
        public int[] getConstraints() {
            int[] constraints = intent.getIntArrayExtra(EXTRA_CONSTRAINTS);
            return constraints != null ? constraints : new int[0];
        }

        @Override
        public Bundle getExtras() {
            return intent.getBundleExtra(EXTRA_EXTRAS);
        }

        @Override
        public RetryStrategy getRetryStrategy() {
            // A fixed strategy, unlike the library, which returns the strategy the job was
            // scheduled with.
            return RetryStrategy.DEFAULT_EXPONENTIAL;
        }

        @Override
        public boolean shouldReplaceCurrent() {
            return intent.getBooleanExtra(EXTRA_REPLACE, false);
        }

        @Override
        public String getTag() {
            return intent.getStringExtra(EXTRA_TAG);
        }

        @Override
        public JobTrigger getTrigger() {
            // Always NOW, whatever trigger was scheduled; the library returns the job's real
            // trigger.
            return Trigger.NOW;
        }

        @Override
        public int getLifetime() {
            return intent.getIntExtra(EXTRA_LIFETIME, 1);
        }

        @Override
        public boolean isRecurring() {
            return intent.getBooleanExtra(EXTRA_RECURRING, false);
        }

        @Override
        public String getService() {
            return service;
        }
    }
}
