package com.raltara.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.FloatRange;
import android.view.animation.LinearInterpolator;

/**
 * Base for spinner animations driven by one animator that repeats from 0 to 1 forever. Subclasses
 * draw frames and update their state, and SpinnerDrawable only forwards calls here.
 */
public abstract class AnimatedSpinnerBase implements ValueAnimator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    public static float defaultSize = 56;
    private double speedFactor = 1;
    private double scale = 1;
    private ValueAnimator animator;
    private float baseWidth;
    private float baseHeight;
    private float ringRadius;
    private Drawable.Callback callback;

    void initSize(Context context) {
        // With the default size of 56 dp the radius is 56 * 0.5 - 12 = 16 dp, converted to pixels
        // for the display density.
        ringRadius = dpToPx(context, defaultSize * 0.5f - 12);
        baseWidth = dpToPx(context, defaultSize);
        baseHeight = dpToPx(context, defaultSize);
        // startAnimator, stopAnimator and isAnimating all use the animator created here, so
        // initSize must run before any of them.
        createAnimator();
    }

    private void createAnimator() {

        // Linear from 0 to 1, so the animated value is the fraction of the current loop that has
        // passed.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(getDuration());
        animator.setStartDelay(getStartDelay());
        animator.setInterpolator(new LinearInterpolator());
    }

    abstract protected void initResources(Context context);

    abstract protected void applyColorFilter(ColorFilter colorFilter);

    void setCallback(Drawable.Callback callback) {
        this.callback = callback;
    }

    abstract protected void onDraw(Canvas canvas);

    void drawFrame(Canvas canvas) {
        // Subclasses draw at the natural size; the frame is scaled about the centre.
        canvas.save();
        canvas.scale((float) scale, (float) scale, getHalfWidth(), getHalfHeight());
        onDraw(canvas);
        canvas.restore();
    }

    abstract protected void setAlpha(int alpha);

    void startAnimator() {
        // The guard keeps listeners from being added twice while the animator is already started.
        if (!animator.isStarted()) {
            animator.addUpdateListener(this);
            animator.addListener(this);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // Duration is read again so a speed factor set after initSize still takes effect.
            // setupAnimator may adjust the animator before it starts.
            animator.setDuration(getDuration());
            setupAnimator(animator);
            animator.start();
        }
    }

    void stopAnimator() {
        // Listeners are removed first so that end() sends no last update or end callback. With
        // zero duration and no repeats, end() finishes at once.
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.setRepeatCount(0);
        animator.setDuration(0);
        reset();
        animator.end();
    }

    /**
     * Return the animation run state
     *
     * @return <code>true</code> If animating,
     * otherwise <code>false</code>.
     */
    boolean isAnimating() {
        // isRunning stays false during the start delay, even though the animator is already
        // started.
        return animator.isRunning();
    }

    /**
     * <p>Setup animators.</p>
     *
     * @param animator animator to be set up
     */
    abstract protected void setupAnimator(ValueAnimator animator);

    /**
     * @param animation the animation which updated
     * @param interpolatedTime the interpolation is set from 0 to 1
     */
    abstract protected void updateAnimation(ValueAnimator animation,
                                            @FloatRange(from = 0.0, to = 1.0)
                                            float interpolatedTime);

    /**
     * <p>Reset the animation to initial state.</p>
     */
    abstract protected void reset();

    public final void onAnimationUpdate(ValueAnimator animation) {
        // The cast holds because the animator is created with ofFloat.
        updateAnimation(animation, (float) animation.getAnimatedValue());
        invalidateCallback();
    }

    private void invalidateCallback() {
        if (callback != null) {
            // The argument is null. The callback set by SpinnerDrawable ignores it and invalidates
            // that drawable.
            callback.invalidateDrawable(null);
        }
    }

    public void onAnimationStart(Animator animation) {

    }

    public void onAnimationEnd(Animator animation) {
    }

    public void onAnimationCancel(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * Set the speed factor for the animation. Without setting the speed factor
     * the default value will be used, which is <code>1.0</code>
     *
     * @param speedFactor factor
     */
    public void setSpeedFactor(double speedFactor) {
        // Zero or negative values fall back to 1.0. A larger factor makes each loop longer and so
        // slows the spinner.
        if (speedFactor <= 0) this.speedFactor = 1.0;
        else this.speedFactor = speedFactor;
    }

    /**
     * Scales the spinner's size and drawing by the factor, e.g. 2 doubles both. Zero or negative
     * values fall back to 1.0. Call after initSize.
     *
     * @param scale factor
     */
    public void setScale(double scale) {
        if (scale <= 0) scale = 1.0;
        baseWidth = (float) (baseWidth / this.scale * scale);
        baseHeight = (float) (baseHeight / this.scale * scale);
        this.scale = scale;
        // Lets the view holding the drawable pick up the new intrinsic size.
        invalidateCallback();
    }

    /**
     * <p>Overriding this method means changing the default start delay of the animation.</p>
     *
     * @return start delay
     */
    protected long getStartDelay() {
        return 333;
    }

    /**
     * <p>Overriding this method means changing the default duration time for one loop of the
     * animation.</p>
     *
     * @return duration time per one loop
     */
    protected long getDuration() {
        // For example, a factor of 1.5 gives ceil(1999.5) = 2000 ms per loop.
        return ceilToLong(1333 * speedFactor);
    }

    /**
     * Gets the spinner's natural height, in pixels.
     *
     * @return The spinner's height, in pixels.
     */
    protected float getBaseHeight() {
        return baseHeight;
    }

    /**
     * Gets the spinner's natural width, in pixels.
     *
     * @return The spinner's width, in pixels.
     */
    protected float getBaseWidth() {
        return baseWidth;
    }

    /**
     * Get the ring radius.
     *
     * @return ring radius.
     */
    protected final float getRingRadius() {
        return ringRadius;
    }

    /**
     * Get the half of the spinner width.
     *
     * @return half width.
     */
    protected final float getHalfWidth() {
        return getBaseWidth() * 0.5f;
    }

    /**
     * Get the half of spinner height.
     *
     * @return half height.
     */
    protected final float getHalfHeight() {
        return getBaseHeight() * 0.5f;
    }

    /**
     * Calculate a pixel size according to a dp size.
     *
     * @param context The context to provide resources.
     * @param dp the dp size to be converted to pixel size.
     *
     * @return The float pixel size.
     */
    protected static float dpToPx(Context context, float dp) {
        // For example, 56 dp at density 3.0 gives 168 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * <p>Get a long result by ceiling a double result. This is a convenient method to calculate
     * some count value or duration value in subclasses for result with
     * float/double type, because some methods need a long type parameter, for example
     * {@linkplain #getDuration()} Overriding method.</p>
     *
     * @param doubleValue the double type value
     *
     * @return long value ceiled from the give value.
     */
    protected static long ceilToLong(double doubleValue) {
        // Any fraction rounds up, so 1999.5 becomes 2000.
        return (long) Math.ceil(doubleValue);
    }
}
