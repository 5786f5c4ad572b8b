// Stand-in for the image loader (Glide) under its obfuscated name: its entry point, handing on to Glide.
package com.bumptech.glide;

import android.content.Context;
import android.support.v4.app.Fragment;

public final class d_2 {
    private d_2() {
    }

    public static RequestBuilder a(Context context) {
        return Glide.with(context);
    }

    public static RequestBuilder a(Fragment fragment) {
        return Glide.with(fragment);
    }

    public static RequestBuilder b(Context context) {
        return Glide.with(context);
    }
}
