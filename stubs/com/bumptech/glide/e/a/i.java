// Stand-in for the image loader's (Glide's) view target under its obfuscated name.
package com.bumptech.glide.e.a;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.e.b.b_2;
import com.bumptech.glide.util.h;

public abstract class i<T extends View, Z> {
    /** The view the image is for. */
    public final T a;

    public i(T view) {
        this.a = h.a(view);
    }

    /** Called on the main thread when the load fails, with the placeholder (may be null). */
    public void b(Drawable errorDrawable) {
    }

    /** Called on the main thread with the loaded image. */
    public abstract void a(Z resource, b_2<? super Z> transition);
}
