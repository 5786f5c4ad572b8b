package com.firebase.jobdispatcher;

import android.support.annotation.NonNull;

public final class e {
    private final c a;
    private final z b;
    private final w.a_2 c;

    public e(c driver) {
        this.a = driver;
        // Builders from a() share this one z, so every job is checked through driver.a().
        this.b = new z(driver.a());
        this.c = new w.a_2(b);
    }

    // Returns 2 when the backend is not available, otherwise the driver's result.
    public int a(@NonNull n job) {
        return !a.b() ? 2 : a.a(job);
    }

    @NonNull
    public n.a_2 a() {
        return new n.a_2(b);
    }
}
