// Stand-in for Firebase's factory of the user-agent component: builds a b_2 from a component container.
package com.google.firebase.d;

import com.google.firebase.components.b_2;

final class c implements b_2.f<g> {
    private static final c INSTANCE = new c();

    static b_2.f<g> a() {
        return INSTANCE;
    }

    @Override
    public g a(com.google.firebase.components.e container) {
        return com.google.firebase.d.b_2.access$1300(container);
    }
}
