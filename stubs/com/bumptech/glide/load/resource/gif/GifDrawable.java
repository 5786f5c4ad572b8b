// Stand-in for the image loader's (Glide's) animated GIF drawable type.
package com.bumptech.glide.load.resource.gif;

import android.graphics.drawable.Drawable;

public abstract class GifDrawable extends Drawable {
}
