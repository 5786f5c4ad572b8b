// Stand-in for the image loader's (Glide's) animated GIF drawable type under its obfuscated name.
package com.bumptech.glide.load.d.e;

import android.graphics.drawable.Drawable;

public abstract class c extends Drawable {
}
