// Stand-in for the image loader's (Glide's) transition type; this stand-in animates nothing and passes null.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
