/*
 * Draws text centred in the view as a reveal: the whole string faintly at alpha 100, and over it
 * the first visibleCount characters with an alpha that rises each animation cycle. Each repeat of
 * the animator reveals one more character, wrapping back to none after the whole string has shown.
 */
package com.raltara.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.support.annotation.FloatRange;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;

public class TextIndicator extends AnimatedSpinnerBase {

    private Paint paint;
    private String text;
    private int visibleCount = 0;

    @Override
    protected void initResources(Context ctx) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // The ring radius is the starting text size; setText may shrink it.
        paint.setTextSize(getRingRadius());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        text = "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (createAnimator()) {
            int count = text.toCharArray().length;
            float width = paint.measureText(text, 0, count);
            // A copy keeps the faint alpha off the paint used for the revealed part.
            Paint p = new Paint(paint);
            p.setAlpha(100);
            // Both layers share one left edge, half the full width left of centre, so the revealed
            // characters sit exactly over the faint ones.
            canvas.drawText(text, 0, count, getHalfWidth() - width / 2.0f, getHalfHeight(), p);
            canvas.drawText(text, 0, visibleCount, getHalfWidth() - width / 2.0f, getHalfHeight(), paint);
        }
    }

    @Override
    protected void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    protected void setupAnimator(ValueAnimator animator) {
        // Each cycle lasts 30% of the base duration, e.g. about 300 ms of 1000 ms.
        animator.setDuration(this.ceilToLong(getDuration() * 0.3f));
        animator.setInterpolator(new AccelerateInterpolator());
    }

    @Override
    protected void reset() {

    }

    @Override
    protected void updateAnimation(ValueAnimator animator, @FloatRange(from = 0, to = 1) float fraction) {
        // A fraction of 0.5 gives 77 + 100 = 177.
        int alpha = (int) (fraction * 155) + 100; // [100~255]
        paint.setAlpha(alpha);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        if (createAnimator()) {
            visibleCount = (visibleCount + 1);
            // For "abc" the count goes 1, 2, 3, then 4 exceeds 3 and resets to 0.
            if (visibleCount > text.toCharArray().length) visibleCount = 0;
        }
    }

    @Override
    protected void applyColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * Null or empty text is ignored. Text at least as wide as the base width is shrunk to
     * baseWidth * ringRadius / measuredWidth, e.g. 100 * 30 / 200 = 15. A text shorter than the
     * part already revealed starts the reveal over.
     */
    public void setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            float textRadius = paint.measureText(text);
            if (textRadius >= getBaseWidth()) {
                float f = textRadius / getRingRadius();
                paint.setTextSize(getBaseWidth() / f);
            }
            this.text = text;
            if (visibleCount > text.toCharArray().length) visibleCount = 0;
        }
    }

    /**
     * True only for non-null, non-empty text; drawing and revealing are skipped otherwise.
     */
    private boolean createAnimator() {
        return text != null && !text.isEmpty();
    }

}
