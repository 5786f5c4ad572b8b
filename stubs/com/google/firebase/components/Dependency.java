// Stand-in for Firebase's component dependency: a type a component needs from its container.
package com.google.firebase.components;

public final class Dependency {
    private final Class<?> anInterface;
    private final boolean set;

    private Dependency(Class<?> anInterface, boolean set) {
        this.anInterface = anInterface;
        this.set = set;
    }

    // A dependency on every instance of the type, given as a Set.
    public static Dependency setOf(Class<?> anInterface) {
        return new Dependency(anInterface, true);
    }
}
