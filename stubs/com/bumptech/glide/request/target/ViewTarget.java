// Stand-in for the image loader's (Glide's) view target.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Preconditions;

public abstract class ViewTarget<T extends View, Z> {
    /** The view the image is for. */
    protected final T view;

    public ViewTarget(T view) {
        this.view = Preconditions.checkNotNull(view);
    }

    public T getView() {
        return view;
    }

    /** Called on the main thread when the load fails, with the placeholder (may be null). */
    public void onLoadFailed(Drawable errorDrawable) {
    }

    /** Called on the main thread with the loaded image. */
    public abstract void onResourceReady(Z resource, Transition<? super Z> transition);
}
