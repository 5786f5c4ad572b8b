/*
 * Base activity that runs a fixed setup order: fullscreen window, layout from getLayoutId, a
 * presenter from createPresenter attached to this activity, then initView and initData. The
 * presenter is detached in onDestroy, and immersive mode is reapplied in onResume on devices with
 * a navigation bar.
 */
package com.raltara.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.raltara.util.SystemUiHelper;

public abstract class BaseActivity<V, P extends Presenter> extends AppCompatActivity implements MvpContract.PresenterProvider<P> {
    protected P presenter;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(getLayoutId());
        presenter = createPresenter();
        if (!presenter.isViewAttached()) {
            // Unchecked cast: the subclass must itself implement the view type V.
            presenter.attachView((V) this);
        }
        initView();
        initData(savedInstanceState);
    }

    /**
     * 隐藏手机的状态栏
     */
    public void hideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SystemUiHelper.hasNavigationBar(this)) {
            SystemUiHelper.applyImmersiveMode(getWindow());
        }
    }
}
