package com.raltara.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the indicator of a LoaderStyle through a SpinnerDrawable. The spinner runs only while the
 * view is attached to a window and shown.
 */
public class LoadingView extends ImageView {
    /**
     * Null until setLoadingBuilder has run, or when the style could not be created.
     */
    protected AnimatedSpinnerBase indicator;
    private SpinnerDrawable spinnerDrawable;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the current spinner, if any, with a new one of the given style.
     */
    public void setLoadingBuilder(@NonNull LoaderStyle loaderStyle) {
        stopAnimation();
        indicator = loaderStyle.newInstance();
        spinnerDrawable = null;
        if (indicator != null) {
            spinnerDrawable = new SpinnerDrawable(indicator);
            spinnerDrawable.initResources(getContext());
        }
        setImageDrawable(spinnerDrawable);
        startAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (isShown()) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    private void startAnimation() {
        if (spinnerDrawable != null && isAttachedToWindow() && isShown()) {
            spinnerDrawable.start();
        }
    }

    private void stopAnimation() {
        if (spinnerDrawable != null) {
            spinnerDrawable.stop();
        }
    }
}
