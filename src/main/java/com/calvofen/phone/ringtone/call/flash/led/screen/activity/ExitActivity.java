/*
 * Full-screen confirmation screen with yes and no buttons: yes returns resultCode 135 to the
 * caller before finishing, no finishes with no result set, and the back key is ignored so one of
 * the buttons must be used.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calvofen.phone.ringtone.call.flash.led.screen.R;

public class ExitActivity extends Activity {
    /**
     * Public and static so a caller can compare the returned code against it.
     */
    public static int resultCode = 135;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        enterFullScreen();
        ImageView midImage = findViewById(R.id.mid_image);
        findViewById(R.id.home_back_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(resultCode);
                finish();
            }
        });
        findViewById(R.id.home_back_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No setResult here, so the caller receives the default cancelled result.
                finish();
            }
        });
    }

    /**
     * 进入全屏
     */
    public void enterFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {

    }
}
