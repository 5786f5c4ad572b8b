/*
 * Holds the view weakly, so a presenter cannot keep a destroyed screen alive.
 */
package com.raltara.ui.base;

import java.lang.ref.WeakReference;

public class Presenter<V> {
    private WeakReference<V> viewRef;

    public void attachView(V view) {
        viewRef = new WeakReference<V>(view);
    }


    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }


    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    /**
     * Before attachView or after detachView, viewRef is null and this throws NullPointerException,
     * so callers check isViewAttached first.
     */
    public V getView() {
        return viewRef.get();
    }
}
