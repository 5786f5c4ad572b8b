package com.firebase.jobdispatcher;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class n implements r {
    private final String a;
    private final Bundle i;
    private final String b;
    private final t c;
    private final w d;
    private final int e;
    private final boolean f;
    private final int[] g;
    private final boolean h;

    /**
     * The Bundle is copied, so later puts on the builder's Bundle don't reach this job; the g
     * array is shared, not copied.
     */
    private n(n.a_2 builder) {
        this.a = builder.b;
        this.i = builder.c == null ? null : new Bundle(builder.c);
        this.b = builder.d;
        this.c = builder.e;
        this.d = builder.h;
        this.e = builder.f;
        this.f = builder.j;
        // A null g becomes an empty array, so a() on a built job never returns null.
        this.g = builder.g != null ? builder.g : new int[0];
        this.h = builder.i;
    }

    @Override
    @NonNull
    public int[] a() {
        return this.g;
    }

    @Override
    @Nullable
    public Bundle b() {
        return this.i;
    }

    @Override
    @NonNull
    public w c() {
        return this.d;
    }

    @Override
    public boolean d() {
        return this.h;
    }

    @Override
    @NonNull
    public String e() {
        return this.b;
    }

    @Override
    @NonNull
    public t f() {
        return this.c;
    }

    @Override
    public int g() {
        return this.e;
    }

    @Override
    public boolean h() {
        return this.f;
    }

    @Override
    @NonNull
    public String i() {
        return this.a;
    }

    public static final class a_2 implements r {
        private final z a;
        private int[] g;
        private t e = x.a;
        /**
         * Defaults are t from x.a, f of 1, and both flags false until set.
         */
        private int f = 1;
        private w h;
        private boolean i = false;
        private String b;
        private Bundle c;
        private String d;
        private boolean j = false;

        a_2(z validator) {
            this.h = w.a;
            this.a = validator;
        }

        /**
         * Copies every value from params except d(); the replace flag i stays false whatever
         * params.d() returns.
         */
        a_2(z validator, r params) {
            this.h = w.a;
            this.a = validator;
            this.d = params.e();
            this.b = params.i();
            this.e = params.f();
            this.j = params.h();
            this.f = params.g();
            this.g = params.a();
            this.c = params.b();
            this.h = params.c();
        }

        public n.a_2 a(boolean replaceCurrent) {
            this.i = replaceCurrent;
            return this;
        }

        /**
         * Validation runs first and throws z.a_2 on any errors, so no n is ever built from
         * rejected settings.
         */
        public n j() {
            this.a.b(this);
            return new n(this);
        }

        @Override
        @NonNull
        public String i() {
            return this.b;
        }

        public n.a_2 a(Class<? extends JobService> service) {
            // Only the class name is kept; passing null clears it.
            this.b = service == null ? null : service.getName();
            return this;
        }

        @Override
        @NonNull
        public String e() {
            return this.d;
        }

        public n.a_2 a(String tag) {
            this.d = tag;
            return this;
        }

        @Override
        @NonNull
        public t f() {
            return this.e;
        }

        @Override
        public int g() {
            return this.f;
        }

        @Override
        public boolean h() {
            return this.j;
        }

        @Override
        public int[] a() {
            // While g is unset, each call returns a new empty array.
            return this.g == null ? new int[0] : this.g;
        }

        @Override
        @Nullable
        public Bundle b() {
            return this.c;
        }

        @Override
        @NonNull
        public w c() {
            return this.h;
        }

        @Override
        public boolean d() {
            return this.i;
        }
    }
}
