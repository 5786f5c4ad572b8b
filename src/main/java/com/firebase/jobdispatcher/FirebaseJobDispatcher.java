package com.firebase.jobdispatcher;

import android.support.annotation.NonNull;

public final class FirebaseJobDispatcher {
    private final Driver driver;
    private final ValidationEnforcer validator;
    private final RetryStrategy.Builder retryStrategyBuilder;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
        // Builders from newJobBuilder() share this one enforcer, so every job is checked through
        // driver.getValidator().
        this.validator = new ValidationEnforcer(driver.getValidator());
        this.retryStrategyBuilder = new RetryStrategy.Builder(validator);
    }

    // Returns 2 when the backend is not available, otherwise the driver's result.
    public int schedule(@NonNull Job job) {
        return !driver.isAvailable() ? 2 : driver.schedule(job);
    }

    @NonNull
    public Job.Builder newJobBuilder() {
        return new Job.Builder(validator);
    }
}
