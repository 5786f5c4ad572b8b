// Stand-in for the image loader's (Glide's) bitmap pool type under its obfuscated name; this stand-in pools nothing.
package com.bumptech.glide.load.b.a;

public interface e {
}
