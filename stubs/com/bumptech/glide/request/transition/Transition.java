// Stand-in for the image loader's (Glide's) transition type under its readable name; the same type as com.bumptech.glide.e.b.b_2.
package com.bumptech.glide.request.transition;

import com.bumptech.glide.e.b.b_2;

public interface Transition<R> extends b_2<R> {
}
