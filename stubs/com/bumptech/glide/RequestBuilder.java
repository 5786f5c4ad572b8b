// Stand-in for the image loader's (Glide's) request, under both its readable and its obfuscated member names.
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

import com.bumptech.glide.e.a.i;
import com.bumptech.glide.e.b.b_2;
import com.bumptech.glide.e.g;
import com.bumptech.glide.load.d.a.d;
import com.bumptech.glide.load.j;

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
    private g options = new g();
    private boolean gif;

    RequestBuilder(Context context) {
        this.context = context;
    }

    /** The animated form: a GIF resource plays where the GIF library can run, else shows its first frame. */
    public RequestBuilder g() {
        gif = true;
        return this;
    }

    /** The preload form, finished by c(). */
    public RequestBuilder i() {
        return this;
    }

    /** A drawable resource id, a file path, a content/file URI or an http(s) URL. */
    public RequestBuilder load(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder a(String model) {
        return load(model);
    }

    public RequestBuilder apply(g options) {
        this.options = options;
        return this;
    }

    public RequestBuilder a(g options) {
        return apply(options);
    }

    public void into(ImageView view) {
        view.setImageDrawable(options.placeholder(context));
        into(new i<ImageView, Drawable>(view) {
            @Override
            public void b(Drawable errorDrawable) {
                a.setImageDrawable(errorDrawable);
            }

            @Override
            public void a(Drawable resource, b_2<? super Drawable> transition) {
                a.setImageDrawable(resource);
            }
        });
    }

    public void a(ImageView view) {
        into(view);
    }

    /** Call on the main thread; the target hears back on it. */
    public void into(final i<?, Drawable> target) {
        final Object token = new Object();
        final Drawable placeholder = options.placeholder(context);
        final int width = target.a.getWidth();
        final int height = target.a.getHeight();
        LATEST.put(target.a, token);
        final Object source = model;
        final g opts = options;
        final boolean asGif = gif;
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = asGif ? decodeGif(source) : null;
                if (drawable == null) {
                    Bitmap bitmap = decode(source);
                    if (bitmap != null) {
                        bitmap = opts.transform(bitmap, width, height);
                        drawable = new com.bumptech.glide.load.d.f.b_2(context.getResources()).a(d.a(bitmap, null), new j()).d();
                    }
                }
                final Drawable result = drawable;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (LATEST.get(target.a) != token) {
                            return;
                        }
                        LATEST.remove(target.a);
                        if (result == null) {
                            target.b(placeholder);
                        } else {
                            target.a(result, null);
                        }
                    }
                });
            }
        });
    }

    public void a(i<?, Drawable> target) {
        into(target);
    }

    /** Fetches and decodes the image into the memory cache, with no target. */
    public void c() {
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
