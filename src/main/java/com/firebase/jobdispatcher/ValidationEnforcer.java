/*
 * Wraps another JobValidator: validate passes its result straight through, and ensureValid turns
 * any non-null error list into a ValidationException whose message joins the errors.
 */
package com.firebase.jobdispatcher;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;

public class ValidationEnforcer implements JobValidator {
    private final JobValidator validator;

    public ValidationEnforcer(JobValidator delegate) {
        this.validator = delegate;
    }

    @Override
    @Nullable
    public List<String> validate(JobParameters params) {
        return this.validator.validate(params);
    }

    /**
     * Calls this.validate, so a subclass override of validate is what gets enforced; returns
     * normally only when that yields null.
     */
    public final void ensureValid(JobParameters params) {
        ensureNoErrors(this.validate(params));
    }

    // Throws when the validator reported any errors.
    private static void ensureNoErrors(List<String> validationErrors) {
        // Only null counts as valid; an empty list still throws.
        if (validationErrors != null) {
            throw new ValidationException("JobParameters is invalid", validationErrors);
        }
    }

    public static final class ValidationException extends RuntimeException {
        private final List<String> errors;

        public ValidationException(String message, @NonNull List<String> errors) {
            // For errors ["a", "b"] the message reads "JobParameters is invalid: a\n  - b", so the
            // first error gets no dash.
            super(message + ": " + TextUtils.join("\n  - ", errors));
            this.errors = errors;
        }

        public List<String> getErrors() {
            return this.errors;
        }
    }
}
