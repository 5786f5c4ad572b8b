// Stand-in for Firebase JobDispatcher's driver: the scheduler behind the dispatcher.
package com.firebase.jobdispatcher;

import android.support.annotation.NonNull;

public interface c {
    // Schedules the job and returns a result code, 0 meaning scheduled.
    int a(@NonNull n job);

    // The validator for jobs this driver can run.
    @NonNull
    u a();

    // Whether the scheduler can be used.
    boolean b();
}
