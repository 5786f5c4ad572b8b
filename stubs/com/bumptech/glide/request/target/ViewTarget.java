// Stand-in for the image loader's (Glide's) view target under its readable name; the same target as com.bumptech.glide.e.a.i.
package com.bumptech.glide.request.target;

import android.view.View;

import com.bumptech.glide.e.a.i;
import com.bumptech.glide.e.b.b_2;
import com.bumptech.glide.request.transition.Transition;

public abstract class ViewTarget<T extends View, Z> extends i<T, Z> {
    public ViewTarget(T view) {
        super(view);
    }

    public abstract void onResourceReady(Z resource, Transition<? super Z> transition);

    @Override
    public void a(Z resource, b_2<? super Z> transition) {
        onResourceReady(resource, (Transition<? super Z>) transition);
    }
}
