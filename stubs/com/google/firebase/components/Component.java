// Stand-in for Firebase's component: a type, the dependencies it needs and the factory that makes it.
package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class b_2<T> {
    private final Class<T> anInterface;
    private final Set<n> dependencies;
    private final f<T> factory;

    private b_2(Class<T> anInterface, Set<n> dependencies, f<T> factory) {
        this.anInterface = anInterface;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    // The factory the container calls to make the instance.
    public f<T> getFactory() {
        return factory;
    }

    public static <T> a_2<T> a(Class<T> anInterface) {
        return new a_2<>(anInterface);
    }

    // Makes the component's instance from the container's instances of its dependencies.
    public interface f<T> {
        T a(e container);
    }

    public static final class a_2<T> {
        private final Class<T> anInterface;
        private final Set<n> dependencies = new HashSet<>();
        private f<T> factory;

        private a_2(Class<T> anInterface) {
            this.anInterface = anInterface;
        }

        public a_2<T> a(n dependency) {
            dependencies.add(dependency);
            return this;
        }

        public a_2<T> a(f<T> factory) {
            this.factory = factory;
            return this;
        }

        public b_2<T> c() {
            return new b_2<>(anInterface, Collections.unmodifiableSet(dependencies), factory);
        }
    }
}
