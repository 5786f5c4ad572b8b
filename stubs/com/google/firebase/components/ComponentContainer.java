// Stand-in for Firebase's component container: hands components their dependencies.
package com.google.firebase.components;

import java.util.Set;

public interface ComponentContainer {
    // Every registered instance of the given type.
    <T> Set<T> setOf(Class<T> anInterface);
}
