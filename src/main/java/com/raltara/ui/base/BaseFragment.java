/*
 * Base fragment that creates its presenter in onActivityCreated, attaches the fragment as its
 * view, and detaches it in onDestroy. Subclasses supply the view in onCreateView and the presenter
 * through createPresenter.
 */
package com.raltara.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment<V, P extends Presenter> extends Fragment implements MvpContract.PresenterProvider<P> {
    protected P presenter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter stays null until this point, which is why onDestroy checks for null before
        // detaching.
        presenter = createPresenter();
        if (!presenter.isViewAttached()) {
            presenter.attachView((V) this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null && presenter.isViewAttached()) {
            presenter.detachView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
