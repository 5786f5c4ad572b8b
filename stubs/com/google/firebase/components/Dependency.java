// Stand-in for Firebase's component dependency: a type a component needs from its container.
package com.google.firebase.components;

public final class n {
    private final Class<?> anInterface;
    private final boolean set;

    private n(Class<?> anInterface, boolean set) {
        this.anInterface = anInterface;
        this.set = set;
    }

    // A dependency on every instance of the type, given as a Set.
    public static n c(Class<?> anInterface) {
        return new n(anInterface, true);
    }
}
