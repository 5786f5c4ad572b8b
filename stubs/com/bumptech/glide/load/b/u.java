// Stand-in for the image loader's (Glide's) resource holder under its obfuscated name.
package com.bumptech.glide.load.b;

public interface u<Z> {
    /** The held resource. */
    Z d();
}
