// Stand-in for Firebase's component: a type, the dependencies it needs and the factory that makes it.
package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Component<T> {
    private final Class<T> anInterface;
    private final Set<Dependency> dependencies;
    private final ComponentFactory<T> factory;

    private Component(Class<T> anInterface, Set<Dependency> dependencies, ComponentFactory<T> factory) {
        this.anInterface = anInterface;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    // The factory the container calls to make the instance.
    public ComponentFactory<T> getFactory() {
        return factory;
    }

    public static <T> Builder<T> builder(Class<T> anInterface) {
        return new Builder<>(anInterface);
    }

    // Makes the component's instance from the container's instances of its dependencies.
    public interface ComponentFactory<T> {
        T create(ComponentContainer container);
    }

    public static final class Builder<T> {
        private final Class<T> anInterface;
        private final Set<Dependency> dependencies = new HashSet<>();
        private ComponentFactory<T> factory;

        private Builder(Class<T> anInterface) {
            this.anInterface = anInterface;
        }

        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        public Component<T> build() {
            return new Component<>(anInterface, Collections.unmodifiableSet(dependencies), factory);
        }
    }
}
