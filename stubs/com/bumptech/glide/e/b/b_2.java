// Stand-in for the image loader's (Glide's) transition type under its obfuscated name; this stand-in animates nothing and passes null.
package com.bumptech.glide.e.b;

public interface b_2<R> {
}
