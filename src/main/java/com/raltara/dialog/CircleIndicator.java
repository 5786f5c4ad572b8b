/*
 * Draws a ring of ten dots around the view centre that fade and grow in step, turning the whole
 * ring as the animation fraction moves from 0 to 1. Setup builds the paint and sizes, each
 * animation update sets the rotation angle, and each draw places every dot from that angle.
 */
package com.raltara.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.support.annotation.FloatRange;

public class CircleIndicator extends AnimatedSpinnerBase {

    private static final int DOT_COUNT = 10;

    private Paint paint;
    private float scale;

    private float rotation;

    private float dotRadius;

    @Override
    protected void initResources(Context ctx) {
        // The ring radius doubles as the distance of each dot from the centre.
        scale = getRingRadius();

        createAnimator();
        dotRadius = dpToPx(ctx, 2f);
    }

    /**
     * Configures the one fill paint shared by every dot; no animator is made here.
     */
    private void createAnimator() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    private void drawDots(Canvas canvas) {
        for (int i = 0; i < DOT_COUNT; i++) {
            // Dots sit 36 degrees apart plus the rotation, e.g. i = 3 gives 3 * 180 / 10 * 2 =
            // 108, and with rotation 45.7 the angle truncates to 153.
            int degress = (int) ((i * 180 / DOT_COUNT * 2) + rotation);
            float xx = getHalfWidth() + scale * cosDeg(degress);
            float yy = getHalfHeight() + scale * sinDeg(degress);
            // Alpha runs 0 to 225 in steps of 25, so the first dot is invisible and the last
            // nearly opaque.
            paint.setAlpha(i * 25);
            // Radius grows one pixel per dot over the 2 dp base.
            canvas.drawCircle(xx, yy, dotRadius + i, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawDots(canvas);
    }

    @Override
    protected void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    protected void setupAnimator(ValueAnimator animator) {
    }

    @Override
    protected void reset() {

    }

    @Override
    protected void updateAnimation(ValueAnimator animator, @FloatRange(from = 0, to = 1) float fraction) {
        // A fraction of 0.25 turns the ring by 90 degrees.
        rotation = 360 * fraction;
    }

    @Override
    protected void applyColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }


    protected final float cosDeg(int degrees) {
        return (float) Math.cos(degrees * Math.PI / 180d);
    }

    /**
     * Converts an angle in degrees to a y coordinate along the unit circle.
     *
     * @param degrees angle to find the sine of.
     * @return sine of that angle.
     */
    protected final float sinDeg(int degrees) {
        return (float) Math.sin(degrees * Math.PI / 180d);
    }
}
