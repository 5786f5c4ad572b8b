// Stand-in for the image loader's (Glide's) bitmap resource under its obfuscated name.
package com.bumptech.glide.load.d.a;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b.a.e;
import com.bumptech.glide.load.b.u;

public class d implements u<Bitmap> {
    private final Bitmap a;

    private d(Bitmap bitmap) {
        this.a = bitmap;
    }

    /** Wraps the bitmap, or gives null for a null bitmap. */
    public static d a(Bitmap bitmap, e bitmapPool) {
        return bitmap == null ? null : new d(bitmap);
    }

    @Override
    public Bitmap d() {
        return a;
    }
}
