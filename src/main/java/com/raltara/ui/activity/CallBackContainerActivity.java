/*
 * Hosts one CallBackActivity fragment in a full-screen window that ignores the back key. A fresh
 * fragment replaces the old one both on creation and whenever a new intent reaches the running
 * activity.
 */
package com.raltara.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.raltara.R;
import com.raltara.ui.fragment.CallBackActivity;

public class CallBackContainerActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterFullscreen();
        setContentView(R.layout.activity_callback_container);
        // Forces the window to fill the screen in both directions, whatever size the layout or
        // theme would otherwise give it.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        showCallBackFragment();
    }

    private void showCallBackFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.root_framelayout, new CallBackActivity()).commit();
    }

    public void enterFullscreen() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent() calls see it rather than the launch intent,
        // before the fragment is rebuilt.
        setIntent(intent);
        showCallBackFragment();
    }

    /**
     * Left empty, so the back key neither closes this screen nor pops the fragment.
     */
    @Override
    public void onBackPressed() {

    }
}
