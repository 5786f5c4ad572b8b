/*
 * Factory hook the base activity and fragment call to get their presenter.
 */
package com.raltara.ui.base;

public interface MvpContract {
    interface PresenterProvider<P> {
        P createPresenter();
    }
}
