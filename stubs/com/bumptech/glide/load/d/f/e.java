// Stand-in for the image loader's (Glide's) resource transcoder type under its obfuscated name.
package com.bumptech.glide.load.d.f;

import com.bumptech.glide.load.b.u;
import com.bumptech.glide.load.j;

public interface e<Z, R> {
    u<R> a(u<Z> toTranscode, j options);
}
