// Stand-in for the image loader's (Glide's) resource holder.
package com.bumptech.glide.load.engine;

public interface Resource<Z> {
    /** The held resource. */
    Z get();
}
