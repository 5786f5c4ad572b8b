/*
 * Ensures the activity holds the six permissions listed below: if it already has all of them it
 * calls doNothing at once, otherwise it asks the system for them with request code 0 and, once the
 * result is routed back through handlePermissionResult, calls doNothing only when the grant
 * passes.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class PhonePermissions {
    private static final String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ANSWER_PHONE_CALLS,
                              };

    static void requestPhonePermissions(Main2Activity target) {
        if (PermissionUtils.hasSelfPermissions(target, requiredPermissions)) {
            target.doNothing();
        } else {
            ActivityCompat.requestPermissions(target, requiredPermissions, 0);
        }
    }

    static void handlePermissionResult(Main2Activity target,
            int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // verifyPermissions needs every entry granted; one denial, or an empty array from
                // a cancelled request, skips the call.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doNothing();
                }
                break;
            default:
                break;
        }
    }
}
