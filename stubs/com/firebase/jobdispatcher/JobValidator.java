// Stand-in for Firebase JobDispatcher's validator: checks job parameters before a job is built.
package com.firebase.jobdispatcher;

import android.support.annotation.Nullable;

import java.util.List;

public interface JobValidator {
    // Null when the parameters are valid, else every error found.
    @Nullable
    List<String> validate(JobParameters params);
}
