package com.google.firebase.d;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

public class UserAgentTest {
    private static e version(final String name, final String number) {
        return new e() {
            public String a() { return name; }
            public String b() { return number; }
        };
    }

    private static Set<e> set(e... versions) {
        return new LinkedHashSet<>(Arrays.asList(versions));
    }

    @Test
    public void joinsLibraryVersionsThenGlobalOnes() {
        final Set<e> libraries = set(version("fire-core", "1.0"), version("fire-iid", "2.1"));
        com.google.firebase.components.e container = new com.google.firebase.components.e() {
            @SuppressWarnings("unchecked")
            public <T> Set<T> b(Class<T> type) { return (Set<T>) libraries; }
        };
        assertEquals("fire-core/1.0 fire-iid/2.1", b_2.b().getFactory().a(container).a());
        d global = new d() {
            @Override
            public synchronized Set<e> a() { return set(version("kotlin", "1.3"), version("android", "28")); }
        };
        assertEquals("fire-core/1.0 fire-iid/2.1 kotlin/1.3 android/28", new b_2(libraries, global).a());
    }
}
