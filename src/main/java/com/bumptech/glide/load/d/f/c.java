package com.bumptech.glide.load.d.f;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.b.u;
import com.bumptech.glide.load.j;

/**
 * Picks a byte transcoder by the drawable's runtime type and shares one bitmap pool with the
 * bitmap path.
 */
public final class c implements e<Drawable, byte[]> {
  private final com.bumptech.glide.load.b.a.e a;
  private final e<Bitmap, byte[]> b;
  private final e<com.bumptech.glide.load.d.e.c, byte[]> c;

  public c(
      @NonNull com.bumptech.glide.load.b.a.e bitmapPool,
      @NonNull e<Bitmap, byte[]> bitmapBytesTranscoder,
      @NonNull e<com.bumptech.glide.load.d.e.c, byte[]> gifBytesTranscoder) {
    this.a = bitmapPool;
    this.b = bitmapBytesTranscoder;
    this.c = gifBytesTranscoder;
  }

  @Nullable
  @Override
  public u<byte[]> a(@NonNull u<Drawable> toTranscode, @NonNull j options) {
    Drawable drawable = toTranscode.d();
    u<byte[]> result = null;
    // Any drawable that is neither type falls through and yields null, so callers must handle a
    // null result.
    if (drawable instanceof BitmapDrawable) {
      result = b.a(com.bumptech.glide.load.d.a.d.a(((BitmapDrawable) drawable).getBitmap(),
          a), options);
    } else if (drawable instanceof com.bumptech.glide.load.d.e.c) {
      result = c.a(a(toTranscode), options);
    }
    return result;
  }

  @NonNull
  private static u<com.bumptech.glide.load.d.e.c> a(@NonNull u<Drawable> drawable) {
    // This unchecked cast holds only because the caller has just checked the instanceof.
    return (u<com.bumptech.glide.load.d.e.c>) (u) drawable;
  }
}
