package com.raltara.ui.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Transparent screen started right after an interstitial is shown. It closes itself at once, so
 * it never stays in front of the user.
 */
public class LucencyFBActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
