// Stand-in for the image loader's (Glide's) lazy bitmap-drawable resource under its obfuscated name.
package com.bumptech.glide.load.d.a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.b.u;
import com.bumptech.glide.util.h;

public class p implements u<BitmapDrawable> {
    private final Resources a;
    private final u<Bitmap> b;

    private p(Resources resources, u<Bitmap> bitmap) {
        this.a = h.a(resources);
        this.b = h.a(bitmap);
    }

    /** Gives null for a null bitmap resource; the drawable is made when first asked for. */
    public static u<BitmapDrawable> a(Resources resources, u<Bitmap> bitmap) {
        return bitmap == null ? null : new p(resources, bitmap);
    }

    @Override
    public BitmapDrawable d() {
        return new BitmapDrawable(a, b.d());
    }
}
