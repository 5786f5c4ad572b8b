/*
 * A Dialog that only forwards its context and theme resource to the platform constructor.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

public class CustomDialog extends Dialog {
    public CustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
