/*
 * Checks how DefaultUserAgentPublisher builds its user-agent string. Each LibraryVersion becomes
 * name/version, and entries are joined by single spaces: first those from the component container,
 * then those from the GlobalLibraryVersionRegistrar.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

public class UserAgentTest {
    private static LibraryVersion version(final String name, final String number) {
        return new LibraryVersion() {
            public String getLibraryName() { return name; }
            public String getVersion() { return number; }
        };
    }

    private static Set<LibraryVersion> set(LibraryVersion... versions) {
        // LinkedHashSet keeps insertion order, so the expected strings have a fixed order.
        return new LinkedHashSet<>(Arrays.asList(versions));
    }

    @Test
    public void joinsLibraryVersionsThenGlobalOnes() {
        final Set<LibraryVersion> libraries = set(version("fire-core", "1.0"), version("fire-iid", "2.1"));
        // setOf ignores the requested type and always returns the two library entries.
        ComponentContainer container = new ComponentContainer() {
            @SuppressWarnings("unchecked")
            public <T> Set<T> setOf(Class<T> type) { return (Set<T>) libraries; }
        };
        // Built through the component factory, the result holds only the container's libraries, so
        // the registrar adds nothing in this run.
        assertEquals("fire-core/1.0 fire-iid/2.1", DefaultUserAgentPublisher.component().getFactory().create(container).getUserAgent());
        // A registrar overridden to report two global entries, which are appended after the
        // container's.
        GlobalLibraryVersionRegistrar global = new GlobalLibraryVersionRegistrar() {
            @Override
            public synchronized Set<LibraryVersion> getRegisteredVersions() { return set(version("kotlin", "1.3"), version("android", "28")); }
        };
        assertEquals("fire-core/1.0 fire-iid/2.1 kotlin/1.3 android/28", new DefaultUserAgentPublisher(libraries, global).getUserAgent());
    }
}
