package com.bumptech.glide.load.d.f;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.b.u;
import com.bumptech.glide.load.d.a.p;
import com.bumptech.glide.load.j;
import com.bumptech.glide.util.h;

/**
 * {@link e} that converts {@link Bitmap}s into {@link android.graphics.drawable.BitmapDrawable}s.
 *
 * <p>See {@link p}.
 */
public class b_2 implements e<Bitmap, BitmapDrawable> {
  private final Resources a;

  /**
   * Resources are captured once and reused for every conversion.
   */
  public b_2(@NonNull Resources resources) {
    this.a = h.a(resources);
  }

  @Nullable
  @Override
  public u<BitmapDrawable> a(
      @NonNull u<Bitmap> toTranscode, @NonNull j options) {
    // The options argument is not consulted here.
    return p.a(a, toTranscode);
  }
}
