// Stand-in for the image loader's (Glide's) request options under their obfuscated name.
package com.bumptech.glide.e;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.load.m;

public class g {
    private Drawable placeholder;
    private int placeholderId;
    private m[] transformations = new m[0];

    /** The placeholder as a drawable resource id. */
    public g a(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    /** The placeholder, shown while loading and, as there is no separate error image, on failure. */
    public g a(Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    /** Transformations applied in order to the decoded bitmap. */
    public g a(m[] transformations) {
        this.transformations = transformations;
        return this;
    }

    public Drawable placeholder(Context context) {
        return placeholder != null || placeholderId == 0
                ? placeholder : ContextCompat.getDrawable(context, placeholderId);
    }

    public Bitmap transform(Bitmap bitmap, int width, int height) {
        for (m transformation : transformations) {
            bitmap = transformation.a(bitmap, width, height);
        }
        return bitmap;
    }
}
