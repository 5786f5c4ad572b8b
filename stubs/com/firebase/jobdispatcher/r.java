// Stand-in for Firebase JobDispatcher's job parameters: what a job is and how it runs.
package com.firebase.jobdispatcher;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface r {
    // Constraints that must hold before the job runs.
    @NonNull
    int[] a();

    // Extras handed to the job.
    @Nullable
    Bundle b();

    @NonNull
    w c();

    // Whether the job replaces a scheduled one with the same tag.
    boolean d();

    // The tag.
    @NonNull
    String e();

    @NonNull
    t f();

    // The lifetime.
    int g();

    // Whether the job recurs.
    boolean h();

    // The class name of the JobService that runs the job.
    @NonNull
    String i();
}
