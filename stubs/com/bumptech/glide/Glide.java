// Stand-in for the image loader (Glide) under its readable name: its entry point.
package com.bumptech.glide;

import android.content.Context;
import android.support.v4.app.Fragment;

public final class Glide {
    private Glide() {
    }

    public static RequestBuilder with(Context context) {
        return new RequestBuilder(context);
    }

    public static RequestBuilder with(Fragment fragment) {
        return new RequestBuilder(fragment.getContext());
    }
}
