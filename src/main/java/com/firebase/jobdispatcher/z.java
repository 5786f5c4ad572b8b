package com.firebase.jobdispatcher;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;

public class z implements u {
    private final u a;

    public z(u delegate) {
        this.a = delegate;
    }

    @Override
    @Nullable
    public List<String> a(r params) {
        return this.a.a(params);
    }

    /**
     * A null list from the delegate means the params passed; any returned list, even an empty one,
     * throws.
     */
    public final void b(r params) {
        a(this.a(params));
    }

    // Throws when the validator reported any errors.
    private static void a(List<String> validationErrors) {
        if (validationErrors != null) {
            throw new z.a_2("JobParameters is invalid", validationErrors);
        }
    }

    public static final class a_2 extends RuntimeException {
        private final List<String> errors;

        public a_2(String message, @NonNull List<String> errors) {
            // Errors a and b give "JobParameters is invalid: a", a newline, then "  - b"; the
            // first error gets no dash.
            super(message + ": " + TextUtils.join("\n  - ", errors));
            this.errors = errors;
        }

        public List<String> getErrors() {
            return this.errors;
        }
    }
}
