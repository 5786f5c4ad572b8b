// Stand-in for Google Play's job scheduler: a scheduled job starts its JobService at once.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class GooglePlayDriver implements c {
    private final Context context;
    private final u validator = new u() {
        @Override
        public List<String> a(r params) {
            List<String> errors = new ArrayList<>();
            if (TextUtils.isEmpty(params.e())) {
                errors.add("Tag can't be empty");
            }
            if (TextUtils.isEmpty(params.i())) {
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
    public int a(@NonNull n job) {
        Intent intent = new Intent().setClassName(context, job.i())
                .putExtra(JobService.EXTRA_TAG, job.e())
                .putExtra(JobService.EXTRA_LIFETIME, job.g())
                .putExtra(JobService.EXTRA_RECURRING, job.h())
                .putExtra(JobService.EXTRA_REPLACE, job.d())
                .putExtra(JobService.EXTRA_CONSTRAINTS, job.a());
        if (job.b() != null) {
            intent.putExtra(JobService.EXTRA_EXTRAS, job.b());
        }
        return context.startService(intent) != null ? 0 : 1;
    }

    @NonNull
    @Override
    public u a() {
        return validator;
    }

    @Override
    public boolean b() {
        return true;
    }
}
