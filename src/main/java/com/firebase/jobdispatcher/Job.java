/*
 * Describes a job to schedule. A Job.Builder, made with a ValidationEnforcer, gathers the service
 * class name, tag, trigger, retry strategy, lifetime, recurrence, constraints, extras and replace
 * flag. Its build() hands the builder to the enforcer before copying those fields into a Job whose
 * fields are all final. Job and Builder both implement JobParameters, so the enforcer checks the
 * builder through the same getters the finished job exposes. The second builder constructor starts
 * from any existing JobParameters.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class Job implements JobParameters {
    private final String service;
    private final Bundle extras;
    private final String tag;
    private final JobTrigger trigger;
    private final RetryStrategy retryStrategy;
    private final int lifetime;
    private final boolean recurring;
    private final int[] constraints;
    private final boolean replaceCurrent;

    /**
     * The Bundle is copied, so later puts on the builder's Bundle don't reach this job; the
     * constraints array is shared, not copied.
     */
    private Job(Job.Builder builder) {
        this.service = builder.serviceClassName;
        this.extras = builder.extras == null ? null : new Bundle(builder.extras);
        this.tag = builder.tag;
        this.trigger = builder.trigger;
        this.retryStrategy = builder.retryStrategy;
        this.lifetime = builder.lifetime;
        this.recurring = builder.recurring;
        // Null constraints become an empty array, so getConstraints() on a built job never
        // returns null.
        this.constraints = builder.constraints != null ? builder.constraints : new int[0];
        this.replaceCurrent = builder.replaceCurrent;
    }

    @Override
    @NonNull
    public int[] getConstraints() {
        // The stored array itself is returned, so writing into it changes this job's constraints.
        return this.constraints;
    }

    @Override
    @Nullable
    public Bundle getExtras() {
        // The copy made at construction is returned, not a fresh one, so puts by a caller change
        // this job's extras.
        return this.extras;
    }

    @Override
    @NonNull
    public RetryStrategy getRetryStrategy() {
        return this.retryStrategy;
    }

    @Override
    public boolean shouldReplaceCurrent() {
        return this.replaceCurrent;
    }

    @Override
    @NonNull
    public String getTag() {
        return this.tag;
    }

    @Override
    @NonNull
    public JobTrigger getTrigger() {
        return this.trigger;
    }

    @Override
    public int getLifetime() {
        return this.lifetime;
    }

    @Override
    public boolean isRecurring() {
        return this.recurring;
    }

    @Override
    @NonNull
    public String getService() {
        return this.service;
    }

    /**
     * Both constructors are package-private, so builders come from this package, such as
     * FirebaseJobDispatcher.newJobBuilder(), which hands every builder the same enforcer.
     */
    public static final class Builder implements JobParameters {
        private final ValidationEnforcer validator;
        private int[] constraints;
        private JobTrigger trigger = Trigger.NOW;
        /**
         * Defaults are the trigger Trigger.NOW, a lifetime of 1, and both flags false until set.
         */
        private int lifetime = 1;
        /**
         * Assigned in both constructors; in the params one, the value from
         * params.getRetryStrategy() replaces the default.
         */
        private RetryStrategy retryStrategy;
        private boolean replaceCurrent = false;
        private String serviceClassName;
        private Bundle extras;
        private String tag;
        private boolean recurring = false;

        Builder(ValidationEnforcer validator) {
            this.retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
            this.validator = validator;
        }

        /**
         * Copies every value from params except shouldReplaceCurrent(); the replace flag stays
         * false whatever params.shouldReplaceCurrent() returns.
         */
        Builder(ValidationEnforcer validator, JobParameters params) {
            this.retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
            this.validator = validator;
            this.tag = params.getTag();
            this.serviceClassName = params.getService();
            this.trigger = params.getTrigger();
            this.recurring = params.isRecurring();
            this.lifetime = params.getLifetime();
            // Whatever array params returns is stored as is, and the built Job keeps that same
            // array.
            this.constraints = params.getConstraints();
            // Stored without copying; the copy is made only when the Job constructor runs in
            // build().
            this.extras = params.getExtras();
            this.retryStrategy = params.getRetryStrategy();
        }

        /**
         * Only replaceCurrent, service and tag have setters, so trigger, lifetime, recurrence,
         * constraints, extras and retry strategy come from the defaults or from the params
         * constructor.
         */
        public Job.Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        /**
         * Validation runs first and throws ValidationEnforcer.ValidationException on any errors,
         * so no Job is ever built from rejected settings.
         */
        public Job build() {
            // The enforcer sees this builder through JobParameters, so unset constraints already
            // read as an empty array when checked.
            this.validator.ensureValid(this);
            return new Job(this);
        }

        @Override
        @NonNull
        public String getService() {
            return this.serviceClassName;
        }

        public Job.Builder setService(Class<? extends JobService> service) {
            // Only the class name is kept, and a null class sets the name to null instead of
            // throwing.
            this.serviceClassName = service == null ? null : service.getName();
            return this;
        }

        @Override
        @NonNull
        public String getTag() {
            return this.tag;
        }

        public Job.Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        @Override
        @NonNull
        public JobTrigger getTrigger() {
            return this.trigger;
        }

        @Override
        public int getLifetime() {
            return this.lifetime;
        }

        @Override
        public boolean isRecurring() {
            return this.recurring;
        }

        @Override
        public int[] getConstraints() {
            // While constraints are unset, each call returns a new empty array.
            return this.constraints == null ? new int[0] : this.constraints;
        }

        @Override
        @Nullable
        public Bundle getExtras() {
            return this.extras;
        }

        @Override
        @NonNull
        public RetryStrategy getRetryStrategy() {
            // This is DEFAULT_EXPONENTIAL unless the params constructor supplied another strategy.
            return this.retryStrategy;
        }

        @Override
        public boolean shouldReplaceCurrent() {
            return this.replaceCurrent;
        }
    }
}
