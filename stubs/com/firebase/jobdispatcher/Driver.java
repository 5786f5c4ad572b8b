// Stand-in for Firebase JobDispatcher's driver: the scheduler behind the dispatcher.
package com.firebase.jobdispatcher;

import android.support.annotation.NonNull;

public interface Driver {
    // Schedules the job and returns a result code, 0 meaning scheduled.
    int schedule(@NonNull Job job);

    // The validator for jobs this driver can run.
    @NonNull
    JobValidator getValidator();

    // Whether the scheduler can be used.
    boolean isAvailable();
}
