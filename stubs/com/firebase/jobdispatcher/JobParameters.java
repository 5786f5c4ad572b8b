// Stand-in for Firebase JobDispatcher's job parameters: what a job is and how it runs.
package com.firebase.jobdispatcher;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface JobParameters {
    // Constraints that must hold before the job runs.
    @NonNull
    int[] getConstraints();

    // Extras handed to the job.
    @Nullable
    Bundle getExtras();

    @NonNull
    RetryStrategy getRetryStrategy();

    // Whether the job replaces a scheduled one with the same tag.
    boolean shouldReplaceCurrent();

    // The tag.
    @NonNull
    String getTag();

    @NonNull
    JobTrigger getTrigger();

    // The lifetime.
    int getLifetime();

    // Whether the job recurs.
    boolean isRecurring();

    // The class name of the JobService that runs the job.
    @NonNull
    String getService();
}
