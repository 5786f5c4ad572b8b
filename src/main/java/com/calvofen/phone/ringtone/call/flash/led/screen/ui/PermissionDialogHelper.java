/*
 * Runs the runtime permission requests for the permission dialog's panels and routes the results
 * back to it. Each request method first checks whether every permission in its group is already
 * held; if so, it calls the dialog's granted callback at once, otherwise it calls the fragment's
 * requestPermissions with a request code. The platform delivers the result to
 * PermissionDialog.onRequestPermissionsResult, which passes it to the switch here. For a denial, a
 * false shouldShowRequestPermissionRationale is reported as a permanent denial; the call group
 * reports only grants.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen.ui;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class PermissionDialogHelper {

    /**
     * Used by the call panel; it matches the PERMISSIONS_CALL array that the dialog checks before
     * reaching this request.
     */
    private static final String[] PHONE_STATE_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS
    };

    private static final String[] CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
    };

    private static final String[] PHONE_PERMISSIONS = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS
    };

    /**
     * Used from Android O on; it holds the PHONE_PERMISSIONS group plus ANSWER_PHONE_CALLS.
     */
    private static final String[] PHONE_ANSWER_PERMISSIONS = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ANSWER_PHONE_CALLS
    };

    /**
     * Request codes 1 to 5, including the literals 1 and 2 below, must stay distinct, since the
     * result switch tells the groups apart by code alone.
     */
    private static final int PHONE_REQUEST = 3;
    private static final int PHONE_AND_ANSWER_REQUEST = 4;

    private static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final int STORAGE_REQUEST = 5;

    static void requestPhonePermissions(PermissionDialog dialog) {
        if (PermissionUtils.hasSelfPermissions(dialog.getActivity(), PHONE_PERMISSIONS)) {
            dialog.onPhonePermissionGranted();
        } else {
            // requestPermissions is called on the fragment, so the result comes back to the
            // dialog's onRequestPermissionsResult, not to its activity.
            dialog.requestPermissions(PHONE_PERMISSIONS, PHONE_REQUEST);
        }
    }

    static void requestPhoneAndAnswerPermissions(PermissionDialog dialog) {
        if (PermissionUtils.hasSelfPermissions(dialog.getActivity(), PHONE_ANSWER_PERMISSIONS)) {
            dialog.onPhoneAndAnswerPermissionGranted();
        } else {
            dialog.requestPermissions(PHONE_ANSWER_PERMISSIONS, PHONE_AND_ANSWER_REQUEST);
        }
    }

    static void requestStoragePermissions(PermissionDialog dialog) {
        if (PermissionUtils.hasSelfPermissions(dialog.getActivity(), STORAGE_PERMISSIONS)) {
            dialog.onStoragePermissionGranted();
        } else {
            dialog.requestPermissions(STORAGE_PERMISSIONS, STORAGE_REQUEST);
        }
    }

    static void requestPhoneStatePermissions(PermissionDialog dialog) {
        if (PermissionUtils.hasSelfPermissions(dialog.getActivity(), PHONE_STATE_PERMISSIONS)) {
            dialog.onCallPermissionGranted();
        } else {
            // The literal 1 is matched by case 1 in the result switch.
            dialog.requestPermissions(PHONE_STATE_PERMISSIONS, 1);
        }
    }

    static void requestCameraPermission(PermissionDialog dialog) {
        if (PermissionUtils.hasSelfPermissions(dialog.getActivity(), CAMERA_PERMISSIONS)) {
            dialog.onCameraPermissionGranted();
        } else {
            // The literal 2 is matched by case 2 in the result switch.
            dialog.requestPermissions(CAMERA_PERMISSIONS, 2);
        }
    }

    static void onRequestPermissionsResult(PermissionDialog dialog, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Only a full grant is handled; a denial leaves the call panel unchanged until the
            // next onResume redraws it.
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    dialog.onCallPermissionGranted();
                }
                break;

            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    dialog.onCameraPermissionGranted();
                    return;
                }

                // After a denial, a false rationale flag is treated as a permanent denial, as when
                // the user chose not to be asked again. Both outcomes open the same guide in the
                // dialog.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(dialog, CAMERA_PERMISSIONS)) {
                    dialog.onCameraPermissionDeniedPermanently();
                    return;
                }

                dialog.onCameraPermissionDenied();
                break;

            case PHONE_REQUEST:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    dialog.onPhonePermissionGranted();
                    return;
                }

                if (!PermissionUtils.shouldShowRequestPermissionRationale(dialog, PHONE_PERMISSIONS)) {
                    dialog.onPhonePermissionDeniedPermanently();
                    return;
                }

                dialog.onPhonePermissionDenied();
                break;

            case PHONE_AND_ANSWER_REQUEST:

                // verifyPermissions needs every entry to be granted, so granting three of the four
                // phone permissions still goes to the denial branches.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    dialog.onPhoneAndAnswerPermissionGranted();
                    return;
                }

                if (!PermissionUtils.shouldShowRequestPermissionRationale(dialog, PHONE_ANSWER_PERMISSIONS)) {
                    dialog.onPhoneAndAnswerPermissionDeniedPermanently();
                    return;
                }

                dialog.onPhoneAndAnswerPermissionDenied();
                break;

            case STORAGE_REQUEST:

                if (PermissionUtils.verifyPermissions(grantResults)) {
                    dialog.onStoragePermissionGranted();
                    return;
                }

                if (!PermissionUtils.shouldShowRequestPermissionRationale(dialog, STORAGE_PERMISSIONS)) {
                    dialog.onStoragePermissionDeniedPermanently();
                    return;
                }

                dialog.onStoragePermissionDenied();
                break;

            // Results with any other request code are ignored.
            default:
                break;
        }
    }
}
