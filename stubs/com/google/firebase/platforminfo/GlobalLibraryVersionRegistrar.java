// Stand-in for Firebase's global library version registrar: the versions known to the whole process.
package com.google.firebase.d;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class d {
    private static final d INSTANCE = new d();

    private final Set<e> versions = new HashSet<>();

    public static d b() {
        return INSTANCE;
    }

    public synchronized Set<e> a() {
        return Collections.unmodifiableSet(new HashSet<>(versions));
    }
}
