package com.raltara.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * A Spinner is an animated {@link Drawable} that
 * provides visual indication of a progress that the user can wait.
 *
 */
public class SpinnerDrawable extends Drawable implements Animatable {
    private final AnimatedSpinnerBase spinner;

    /**
     * The callback redirects to this drawable's own invalidate and schedule methods and ignores
     * "who", so the spinner can pass null.
     */
    SpinnerDrawable(AnimatedSpinnerBase spinner) {
        this.spinner = spinner;
        this.spinner.setCallback(new Callback() {
            public void invalidateDrawable(Drawable who) {
                invalidateSelf();
            }

            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                scheduleSelf(what, when);
            }

            public void unscheduleDrawable(Drawable who, Runnable what) {
                unscheduleSelf(what);
            }
        });
    }

    /**
     * Set up the drawable.
     *
     * @param context The {@link Context} to track drawable's inflation.
     */
    void initResources(Context context) {
        // Sizes go first so that a subclass's initResources can already use the base size and ring
        // radius. Both must run before start.
        if (this.spinner != null) {
            this.spinner.initSize(context);
            this.spinner.initResources(context);
        }
    }

    /**
     * Indicates whether this spinner is currently animating.
     *
     * @return A boolean indicating whether the spinner is running.
     */
    public boolean isRunning() {
        return this.spinner.isAnimating();
    }

    /**
     * Draw the spinner based on the current state.
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        // Nothing is drawn until bounds are set, because empty bounds leave no area to draw into.
        if (!getBounds().isEmpty()) {
            this.spinner.drawFrame(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.spinner.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.spinner.applyColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, whatever alpha is set.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Starts the spinner animation.
     */
    @Override
    public void start() {
        this.spinner.startAnimator();
    }

    /**
     * Stops the spinner animation.
     */
    @Override
    public void stop() {
        this.spinner.stopAnimator();
    }

    /**
     * Gets the drawable's inherent height.
     *
     * @return The Spinner's height.
     *
     * @see Drawable#getIntrinsicHeight()
     */
    @Override
    public int getIntrinsicHeight() {
        // The cast truncates, so 168.9 px becomes 168.
        return (int) spinner.getBaseHeight();
    }

    /**
     * Gets the drawable's inherent width.
     *
     * @return The Spinner's width.
     *
     * @see Drawable#getIntrinsicWidth()
     */
    @Override
    public int getIntrinsicWidth() {
        return (int) spinner.getBaseWidth();
    }

}
