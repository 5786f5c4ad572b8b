// Stand-in for the image loader's (Glide's) request options.
package com.bumptech.glide.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.load.Transformation;

public class RequestOptions {
    private Drawable placeholder;
    private int placeholderId;
    private Transformation[] transformations = new Transformation[0];

    /** The placeholder as a drawable resource id. */
    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    /** The placeholder, shown while loading and, as there is no separate error image, on failure. */
    public RequestOptions placeholder(Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    /** Transformations applied in order to the decoded bitmap. */
    public RequestOptions transforms(Transformation... transformations) {
        this.transformations = transformations;
        return this;
    }

    public Drawable getPlaceholderDrawable(Context context) {
        return placeholder != null || placeholderId == 0
                ? placeholder : ContextCompat.getDrawable(context, placeholderId);
    }

    public Bitmap applyTransformations(Bitmap bitmap, int width, int height) {
        for (Transformation transformation : transformations) {
            bitmap = transformation.transform(bitmap, width, height);
        }
        return bitmap;
    }
}
