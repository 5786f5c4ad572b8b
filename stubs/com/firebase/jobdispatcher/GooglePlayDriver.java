// Stand-in for Google Play's job scheduler: a scheduled job starts its JobService at once.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class GooglePlayDriver implements Driver {
    private final Context context;
    private final JobValidator validator = new JobValidator() {
        @Override
        public List<String> validate(JobParameters params) {
            List<String> errors = new ArrayList<>();
            if (TextUtils.isEmpty(params.getTag())) {
                errors.add("Tag can't be empty");
            }
            if (TextUtils.isEmpty(params.getService())) {
                errors.add("Service can't be empty");
            }
            return errors.isEmpty() ? null : errors;
        }
    };

    public GooglePlayDriver(@NonNull Context context) {
        this.context = context;
    }

    // Returns 0 when the service was started, 1 when it could not be found.
    @Override
    public int schedule(@NonNull Job job) {
        Intent intent = new Intent().setClassName(context, job.getService())
                .putExtra(JobService.EXTRA_TAG, job.getTag())
                .putExtra(JobService.EXTRA_LIFETIME, job.getLifetime())
                .putExtra(JobService.EXTRA_RECURRING, job.isRecurring())
                .putExtra(JobService.EXTRA_REPLACE, job.shouldReplaceCurrent())
                .putExtra(JobService.EXTRA_CONSTRAINTS, job.getConstraints());
        if (job.getExtras() != null) {
            intent.putExtra(JobService.EXTRA_EXTRAS, job.getExtras());
        }
        // Starts the job's service at once, ignoring trigger and constraints. The library's driver
        // hands the job to Google Play services instead.
        return context.startService(intent) != null ? 0 : 1;
    }

    @NonNull
    @Override
    public JobValidator getValidator() {
        return validator;
    }

    @Override
    public boolean isAvailable() {
        // A fixed true, where the library's driver depends on Google Play services being present.
        return true;
    }
}
