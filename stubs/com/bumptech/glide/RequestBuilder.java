// Stand-in for the image loader's (Glide's) request.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.transcode.BitmapDrawableTranscoder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pl.droidsonroids.gif.GifDrawable;

public class RequestBuilder {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final OkHttpClient HTTP = new OkHttpClient();
    /** Decoded bitmaps by model, so preloads and repeated loads skip the fetch. */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(20);
    /** The latest request per view (main thread only): a late answer for a reused view is dropped. */
    private static final Map<View, Object> LATEST = new WeakHashMap<>();

    private final Context context;
    private Object model;
    private RequestOptions options = new RequestOptions();
    private boolean gif;

    RequestBuilder(Context context) {
        this.context = context;
    }

    /** The animated form: a GIF resource plays where the GIF library can run, else shows its first frame. */
    public RequestBuilder asGif() {
        gif = true;
        return this;
    }

    /** The download-only form, finished by submit(). */
    public RequestBuilder downloadOnly() {
        return this;
    }

    /** A drawable resource id, a file path, a content/file URI or an http(s) URL. */
    public RequestBuilder load(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(ImageView view) {
        view.setImageDrawable(options.getPlaceholderDrawable(context));
        into(new ViewTarget<ImageView, Drawable>(view) {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                view.setImageDrawable(errorDrawable);
            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                view.setImageDrawable(resource);
            }
        });
    }

    /** Call on the main thread; the target hears back on it. */
    public void into(final ViewTarget<?, Drawable> target) {
        final Object token = new Object();
        final Drawable placeholder = options.getPlaceholderDrawable(context);
        final View view = target.getView();
        final int width = view.getWidth();
        final int height = view.getHeight();
        LATEST.put(view, token);
        final Object source = model;
        final RequestOptions opts = options;
        final boolean asGif = gif;
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = asGif ? decodeGif(source) : null;
                if (drawable == null) {
                    Bitmap bitmap = decode(source);
                    if (bitmap != null) {
                        bitmap = opts.applyTransformations(bitmap, width, height);
                        drawable = new BitmapDrawableTranscoder(context.getResources())
                                .transcode(BitmapResource.obtain(bitmap, null), new Options()).get();
                    }
                }
                final Drawable result = drawable;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (LATEST.get(view) != token) {
                            return;
                        }
                        LATEST.remove(view);
                        if (result == null) {
                            target.onLoadFailed(placeholder);
                        } else {
                            target.onResourceReady(result, null);
                        }
                    }
                });
            }
        });
    }

    /** Fetches and decodes the image into the memory cache, with no target. */
    public void submit() {
        final Object source = model;
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                decode(source);
            }
        });
    }

    private Drawable decodeGif(Object source) {
        if (!(source instanceof Integer)) {
            return null;
        }
        try {
            return new GifDrawable(context.getResources(), (Integer) source);
        } catch (Exception | LinkageError ex) {
            // No native GIF decoder here (a plain JVM): the first frame is shown instead.
            return null;
        }
    }

    /** Runs off the main thread; gives null when the image can't be had. */
    private Bitmap decode(Object source) {
        if (source == null) {
            return null;
        }
        String key = source.toString();
        Bitmap bitmap = CACHE.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            if (source instanceof Integer) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), (Integer) source);
            } else if (key.startsWith("http://") || key.startsWith("https://")) {
                try (Response response = HTTP.newCall(new Request.Builder().url(key).build()).execute()) {
                    bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                }
            } else if (Uri.parse(key).getScheme() != null) {
                try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(key))) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else {
                bitmap = BitmapFactory.decodeFile(key);
                if (bitmap == null) {
                    bitmap = videoFrame(key);
                }
            }
        } catch (Exception ex) {
            Log.w("Glide", "Load failed for " + key, ex);
        }
        if (bitmap != null) {
            CACHE.put(key, bitmap);
        }
        return bitmap;
    }

    /** A frame from a local video file, or null when the file is not one. */
    private static Bitmap videoFrame(String path) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException ex) {
            return null;
        } finally {
            retriever.release();
        }
    }
}
