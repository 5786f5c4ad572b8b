/*
 * Turns a Bitmap resource into a BitmapDrawable resource by handing it, along with the Resources
 * given at construction, to LazyBitmapDrawableResource.obtain.
 */
package com.bumptech.glide.load.resource.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.util.Preconditions;

/**
 * {@link ResourceTranscoder} that converts {@link Bitmap}s into {@link android.graphics.drawable.BitmapDrawable}s.
 *
 * <p>See {@link LazyBitmapDrawableResource}.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
  private final Resources resources;

  public BitmapDrawableTranscoder(@NonNull Resources resources) {
    // A null Resources is rejected here, at construction, instead of reaching a later transcode.
    this.resources = Preconditions.checkNotNull(resources);
  }

  @Nullable
  @Override
  public Resource<BitmapDrawable> transcode(
      @NonNull Resource<Bitmap> toTranscode, @NonNull Options options) {
    // Options play no part in the result, which comes entirely from obtain.
    return LazyBitmapDrawableResource.obtain(resources, toTranscode);
  }
}
