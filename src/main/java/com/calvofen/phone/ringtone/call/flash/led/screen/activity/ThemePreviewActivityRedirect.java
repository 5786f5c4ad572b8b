/*
 * Replaces the parent's apply-done behaviour by only setting result code 28 for the calling
 * activity.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen.activity;

import com.raltara.ui.activity.ThemePreviewActivity;

public class ThemePreviewActivityRedirect extends ThemePreviewActivity {
    @Override
    public void showApplyDone() {
        setResult(28);
    }
}
