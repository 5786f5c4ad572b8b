/*
 * Splash screen that loads the default themes and waits six seconds. It then starts Main2Activity
 * inside this app's package, passing along two string extras from its own launch intent, and
 * finishes. The delayed step is posted on a Handler field rather than a local one, so onDestroy
 * can reach and drop it.
 */
package com.raltara.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.raltara.R;
import com.raltara.theme.ThemeManager;
import com.raltara.ui.base.BaseActivity;
import com.raltara.ui.base.Presenter;

public class InAppLaunchActivity extends BaseActivity {
    private final Handler handler = new Handler();

    @Override
    public Object createPresenter() {
        return buildPresenter();
    }

    public Presenter buildPresenter() {
        return new Presenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch_inapp;
    }

    @Override
    protected void initView() {
        Log.e("====下载111---","====");
        ThemeManager.getInstance(this).loadDefaultThemes();
        // Waits 6000 ms on the main thread before moving on; onDestroy cancels the delay if the
        // screen is left early.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLaunchScreen();
            }
        }, 6000);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, so the delayed
        // launch cannot start the next screen after this one is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showLaunchScreen() {
        Log.e("IN_APP_LOG", "show_launch2");
        startMainActivity();
    }

    private void startMainActivity() {

        Intent intent = new Intent();
        // The target is named by a string class name within this app's package, not a class
        // reference; if no such activity is declared, startActivity throws
        // ActivityNotFoundException.
        intent.setClassName(getPackageName(), "com.calvofen.phone.ringtone.call.flash.led.screen.Main2Activity");
        // Both extras are copied as they are; a missing extra reads as null and is forwarded as
        // null.
        intent.putExtra("new_intent_action", getIntent().getStringExtra("new_intent_action"));
        intent.putExtra("position_diversion_jump_name", getIntent().getStringExtra("position_diversion_jump_name"));
        // SINGLE_TOP reuses an instance already at the top of the task, delivering the extras
        // through onNewIntent instead of creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }
}
