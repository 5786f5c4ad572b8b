/*
 * Guide screen with no setup of its own that closes on the first touch anywhere. hideStatusBar is
 * overridden with an empty body, so that call leaves the status bar untouched here.
 */
package com.raltara.ui.activity;

import android.os.Bundle;
import android.view.MotionEvent;

import com.raltara.R;
import com.raltara.ui.base.BaseActivity;
import com.raltara.ui.base.Presenter;

public class PermissionGuideActivity extends BaseActivity {
    @Override
    public Object createPresenter() {
        return buildPresenter();
    }

    public Presenter buildPresenter() {
        return new Presenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_permission_guide;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event, including the first ACTION_DOWN, finishes the screen; the event is
        // still passed to the base class afterwards.
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    public void hideStatusBar() {

    }
}
