// Stand-in for Firebase's library version entry: a library name and its version.
package com.google.firebase.d;

public abstract class e {
    // The library name.
    public abstract String a();

    // The library version.
    public abstract String b();
}
