/*
 * Encodes a Drawable resource into bytes by picking one of two injected transcoders by the
 * drawable's runtime class. A BitmapDrawable's Bitmap is rewrapped with the pool for the Bitmap
 * transcoder, and a GifDrawable resource is recast for the GIF transcoder. Any other Drawable gets
 * null.
 */
package com.bumptech.glide.load.resource.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
  private final BitmapPool bitmapPool;
  private final ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder;
  private final ResourceTranscoder<GifDrawable, byte[]> gifBytesTranscoder;

  public DrawableBytesTranscoder(
      @NonNull BitmapPool bitmapPool,
      @NonNull ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder,
      @NonNull ResourceTranscoder<GifDrawable, byte[]> gifBytesTranscoder) {
    this.bitmapPool = bitmapPool;
    this.bitmapBytesTranscoder = bitmapBytesTranscoder;
    this.gifBytesTranscoder = gifBytesTranscoder;
  }

  @Nullable
  @Override
  public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode, @NonNull Options options) {
    Drawable drawable = toTranscode.get();
    // Stays null for a drawable of neither kind, so callers must expect no bytes.
    Resource<byte[]> result = null;
    if (drawable instanceof BitmapDrawable) {
      // Only the Bitmap is taken from the drawable, so the Bitmap transcoder receives a new
      // resource built around it and the pool, not toTranscode.
      result = bitmapBytesTranscoder.transcode(BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(),
          bitmapPool), options);
    } else if (drawable instanceof GifDrawable) {
      result = gifBytesTranscoder.transcode(toGifDrawableResource(toTranscode), options);
    }
    return result;
  }

  @NonNull
  private static Resource<GifDrawable> toGifDrawableResource(@NonNull Resource<Drawable> drawable) {
    // Unchecked cast through the raw type, which holds because transcode calls it only after get()
    // on the same resource passed instanceof GifDrawable.
    return (Resource<GifDrawable>) (Resource) drawable;
  }
}
