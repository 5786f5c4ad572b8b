// Stand-in for the image loader's (Glide's) bitmap transformation type.
package com.bumptech.glide.load;

import android.graphics.Bitmap;

public interface Transformation {
    /** Gives the transformed bitmap for a target of the given size (0 when the size is unknown). */
    Bitmap transform(Bitmap source, int width, int height);
}
