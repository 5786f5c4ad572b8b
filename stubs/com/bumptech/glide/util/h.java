// Stand-in for the image loader's (Glide's) argument checks under their obfuscated name.
package com.bumptech.glide.util;

public final class h {
    private h() {
    }

    public static <T> T a(T arg) {
        if (arg == null) {
            throw new NullPointerException("Argument must not be null");
        }
        return arg;
    }
}
