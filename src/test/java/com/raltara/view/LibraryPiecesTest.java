/*
 * Robolectric tests for library-backed pieces: Glide loading an avatar into an ImageView and two
 * of Glide's transcoders, the corner paths that CornerView and RoundImageView draw, and the
 * overshoot animations that TranslateAnimations builds. canvas() hands out a Canvas that records
 * every clipped or filled path, and the paint used, into the shared drawn list. The view tests
 * then read that list and measure the recorded path with gap().
 */
package com.raltara.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.BitmapDrawableTranscoder;
import com.bumptech.glide.load.resource.transcode.DrawableBytesTranscoder;
import com.raltara.R;
import com.raltara.util.TranslateAnimations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    private Context app;
    /**
     * Filled by the canvas from canvas() and read by the view tests. JUnit makes a new test
     * instance per test, so each test starts with this list empty.
     */
    private final List<Object> drawn = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** A canvas that keeps the paths it is asked to clip to or fill. */
    private Canvas canvas() {
        // The 100 x 60 bitmap matches the layouts the view tests use.
        return new Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public boolean clipPath(Path path) {
                // A clip adds one entry and a fill adds two, path then paint. That is why the
                // tests read the path at index 0 and the paint at index 1.
                drawn.add(path);
                return super.clipPath(path);
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                drawn.add(path);
                drawn.add(paint);
                super.drawPath(path, paint);
            }
        };
    }

    /** Smallest (x - cx) + (y - cy) along the path: how far its corner curve keeps from the corner. */
    private static float gap(Path path, float cx, float cy) {
        // approximate returns flat triples of (fraction along the path, x, y), hence the step of 3
        // and the reads at i + 1 and i + 2.
        float[] points = path.approximate(0.05f);
        float min = Float.MAX_VALUE;
        // x and y both grow away from (cx, cy). So the minimum comes from the part of the path
        // nearest that corner, which is the middle of the curve when the curve is symmetric.
        for (int i = 0; i < points.length; i += 3) min = Math.min(min, points[i + 1] - cx + points[i + 2] - cy);
        return min;
    }

    @Test
    public void imageLoaderShowsBitmapDrawable() throws Exception {
        ImageView view = new ImageView(app);
        // the image loader waits for the view's size
        view.layout(0, 0, 50, 50);
        Glide.with(app).load(R.drawable.default_avatar).into(view);
        // Glide finishes the load off the main thread and delivers it through the main looper.
        // Each round sleeps 50 ms and then drains that looper, giving up after 100 rounds, about 5
        // s.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // assertSame checks that the transcoder wraps the very bitmap it was given in the
        // drawable.
        assertSame(bitmap, new BitmapDrawableTranscoder(app.getResources()).transcode(BitmapResource.obtain(bitmap, new BitmapPoolAdapter()), new Options()).get().getBitmap());
    }

    @Test
    public void drawableBytesByType() {
        final List<Object> seen = new ArrayList<>();
        final Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        final GifDrawable gif = new GifDrawable(app, new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter())),
                UnitTransformation.<Bitmap>get(), 4, 4, bitmap);
        // The marker bytes {1} and {2} show which of the two transcoders produced each result.
        DrawableBytesTranscoder transcoder = new DrawableBytesTranscoder(new BitmapPoolAdapter(),
                (res, options) -> { seen.add(res.get()); return new BytesResource(new byte[]{1}); },
                (res, options) -> { seen.add(res.get()); return new BytesResource(new byte[]{2}); });
        // A BitmapDrawable goes to the first transcoder, which receives the drawable's Bitmap.
        assertArrayEquals(new byte[]{1}, transcoder.transcode(new SimpleResource<Drawable>(new BitmapDrawable(app.getResources(), bitmap)), new Options()).get());
        assertArrayEquals(new byte[]{2}, transcoder.transcode(new SimpleResource<Drawable>(gif), new Options()).get());
        // A drawable that is neither a bitmap nor a GIF reaches neither transcoder, and transcode
        // returns null.
        assertNull(transcoder.transcode(new SimpleResource<Drawable>(new ColorDrawable(0)), new Options()));
        assertEquals(2, seen.size());
        assertSame(bitmap, seen.get(0));
        assertSame(gif, seen.get(1));
    }

    @Test
    public void cornerViewPaintsOutsideRadiusFromXml() {
        // Builds the attributes as XML inflation would, so the view reads its radius and colour
        // from them.
        CornerView view = new CornerView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.corner_radius, "10px").addAttribute(R.attr.corner_color, "#ff0000").build());
        view.layout(0, 0, 100, 60);
        view.draw(canvas());
        Path path = (Path) drawn.get(0);
        assertEquals(0xffff0000, ((Paint) drawn.get(1)).getColor());
        // An inverse fill type paints everything outside the path. In this view that means the
        // region beyond the rounded corners, in the given colour.
        assertEquals(Path.FillType.INVERSE_WINDING, path.getFillType());
        // radius 10 + 2 from (-1, -1): the curve's middle is at (2.25, 2.25)
        assertEquals(6.5f, gap(path, -1, -1), 0.3f);
    }

    @Test
    public void roundImageViewClipsToSixDp() {
        RoundImageView view = new RoundImageView(app);
        view.layout(0, 0, 100, 60);
        view.draw(canvas());
        // 6 dp converted to pixels with the test device's density.
        float radius = 6 * app.getResources().getDisplayMetrics().density;
        // Expects the middle of the corner curve to sit radius / 2 away from the view's corner,
        // measured as the x + y sum, within 0.3 px.
        assertEquals(radius / 2, gap((Path) drawn.get(0), 0, 0), 0.3f);
        drawn.clear();
        // The view is now exactly as wide as the radius. The assertion below requires that nothing
        // is clipped or drawn at all.
        view.layout(0, 0, (int) radius, 60);
        view.draw(canvas());
        assertTrue("no larger than the radius: no clip", drawn.isEmpty());
    }

    @Test
    public void overshootAnimation() {
        float density = app.getResources().getDisplayMetrics().density;
        // true and false select different start offsets: -50 dp and -20 dp, as the assertions
        // below check.
        TranslateAnimation varied = TranslateAnimations.createOvershoot(true);
        assertEquals(500, varied.getDuration());
        assertEquals(Animation.INFINITE, varied.getRepeatCount());
        assertEquals(Animation.REVERSE, varied.getRepeatMode());
        assertTrue(varied.getInterpolator() instanceof OvershootInterpolator);
        // At time 0 the transform is the start offset.
        assertEquals(-50 * density, translateY(varied, 0), 1);
        // At 350 of the 500 ms, the overshoot interpolator has already carried Y past 0.
        assertTrue("overshoots past its place", translateY(varied, 350) > 0);
        assertEquals(-20 * density, translateY(TranslateAnimations.createOvershoot(false), 0), 1);
    }

    private static float translateY(Animation animation, long time) {
        // initialize must run before getTransformation so that the animation's values are resolved
        // for these sizes. setStartTime(0) then makes the time argument the elapsed ms.
        animation.initialize(10, 10, 100, 100);
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        animation.getTransformation(time, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // Index 5 of a 3 x 3 matrix's values is the Y translation (Matrix.MTRANS_Y).
        return values[5];
    }
}
