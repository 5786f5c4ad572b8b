// Stand-in for Firebase JobDispatcher's retry strategy; w.a is the default one.
package com.firebase.jobdispatcher;

public final class w {
    public static final w a = new w();

    private w() {
    }

    // Builder of retry strategies, checked by the dispatcher's validator.
    public static final class a_2 {
        private final z validator;

        a_2(z validator) {
            this.validator = validator;
        }
    }
}
