// Stand-in for the image loader's (Glide's) bitmap pool type; this stand-in pools nothing.
package com.bumptech.glide.load.engine.bitmap_recycle;

public interface BitmapPool {
}
