// Stand-in for Firebase JobDispatcher's retry strategy; DEFAULT_EXPONENTIAL is the default one.
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();

    private RetryStrategy() {
    }

    // Builder of retry strategies, checked by the dispatcher's validator.
    public static final class Builder {
        private final ValidationEnforcer validator;

        Builder(ValidationEnforcer validator) {
            this.validator = validator;
        }
    }
}
