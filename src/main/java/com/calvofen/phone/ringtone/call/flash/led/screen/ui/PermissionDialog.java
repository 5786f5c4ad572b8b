/*
 * Shows a dimmed, title-less dialog with four permission panels (phone, storage, call, camera),
 * each drawn as granted or denied. Views are looked up in onCreateView, click listeners are bound
 * in onActivityCreated, and onResume re-checks every group so the panels stay current after the
 * user returns from a settings or guide screen. Tapping a panel's cancel view hands the request to
 * PermissionDialogHelper, which calls back into the public on...Granted/Denied methods here:
 * grants redraw a panel, denials start the overlay and then open PermissionGuideActivity after a
 * delay. The call panel also needs notification listener access, read from the secure settings and
 * fixed through the system settings screen.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.raltara.util.CallHelper;
import com.raltara.util.OverlayStarter;
import com.raltara.ui.activity.PermissionGuideActivity;
import com.calvofen.phone.ringtone.call.flash.led.screen.BaseCallApplication;
import com.calvofen.phone.ringtone.call.flash.led.screen.R;

import permissions.dispatcher.PermissionUtils;

public class PermissionDialog extends DialogFragment {

    private View closeButton;

    /**
     * Each group has four parts: the panel, whose selected state marks the group as granted; a
     * title and tip; an access view shown only when granted; and a cancel view shown only when
     * denied, which also starts the request when tapped.
     */
    private View phonePanel;
    private TextView phoneTitle;
    private TextView phoneTip;
    private View phoneAccess;
    private View phoneCancel;

    private View storagePanel;
    private TextView storageTitle;
    private TextView storageTip;
    private View storageAccess;
    private View storageCancel;

    private View callPanel;
    private TextView callTitle;
    private View callAccess;
    private View callCancel;
    private TextView callTip;

    private View cameraPanel;
    private TextView cameraTitle;
    private TextView cameraTip;
    private View cameraAccess;
    private View cameraCancel;

    /**
     * Set in onAttach and used for permission checks and for building the guide intents, so it is
     * null until the fragment is attached.
     */
    private Context context;

    // Main-thread handler for the delayed guide launches; onDestroy cancels those still pending.
    private final Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The window is configured here because requestFeature must be called before the dialog's
        // content is set, which happens after this method returns.
        Window window = getDialog().getWindow();
        assert (window != null);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Hides the navigation bar when the dialog first appears; the listener below applies its
        // own flags each time the visibility changes.
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(flags);

        WindowManager.LayoutParams params = window.getAttributes();
        // The dim amount only takes effect together with FLAG_DIM_BEHIND, added below, which
        // darkens the activity behind the dialog.
        params.dimAmount = 0.85f;
        window.setAttributes(params);

        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Hide the system bars again whenever they reappear
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 5894 : 1799;
                getDialog().getWindow().getDecorView().setSystemUiVisibility(flags);
            }
        });

        // Inflated with attachToRoot false, because the DialogFragment places the returned view in
        // the dialog itself.
        View view = inflater.inflate(R.layout.layout_permission_guide_df, container, false);

        // Every show...Granted/Denied method uses these references, so none of them may run before
        // this lookup.
        closeButton = view.findViewById(R.id.close);

        phonePanel = view.findViewById(R.id.phonePanel);
        phoneTitle = view.findViewById(R.id.phoneTitle);
        phoneTip = view.findViewById(R.id.phoneTip);
        phoneAccess = view.findViewById(R.id.phoneAccess);
        phoneCancel = view.findViewById(R.id.phoneCancel);

        storagePanel = view.findViewById(R.id.storagePanel);
        storageTitle = view.findViewById(R.id.storageTitle);
        storageTip = view.findViewById(R.id.storageTip);
        storageAccess = view.findViewById(R.id.storageAccess);
        storageCancel = view.findViewById(R.id.storageCancel);

        callPanel = view.findViewById(R.id.callPanel);
        callTitle = view.findViewById(R.id.callTitle);
        callAccess = view.findViewById(R.id.callAccess);
        callCancel = view.findViewById(R.id.callCancel);
        callTip = view.findViewById(R.id.callTip);

        cameraPanel = view.findViewById(R.id.cameraPanel);
        cameraTitle = view.findViewById(R.id.cameraTitle);
        cameraTip = view.findViewById(R.id.cameraTip);
        cameraAccess = view.findViewById(R.id.cameraAccess);
        cameraCancel = view.findViewById(R.id.cameraCancel);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bound here and not in onCreateView's callers, since onActivityCreated runs after
        // onCreateView and the fields are set by then.
        bindClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on every resume, so a permission granted in the system settings or the guide
        // screen shows as granted when the user comes back.
        refreshPhoneState();
        refreshStorageState();
        refreshCallState();
        refreshCameraState();
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows the dismissal even after the host has saved its state.
                dismissAllowingStateLoss();
            }
        });

        phoneCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On Android O and later the request also asks for ANSWER_PHONE_CALLS, matching
                // the four-permission check in refreshPhoneState.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PermissionDialogHelper.requestPhoneAndAnswerPermissions(PermissionDialog.this);
                } else {
                    PermissionDialogHelper.requestPhonePermissions(PermissionDialog.this);
                }
            }
        });

        storageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionDialogHelper.requestStoragePermissions(PermissionDialog.this);
            }
        });

        callCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] PERMISSIONS_CALL = new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS
                };

                // Runtime permissions and notification access are checked separately, and each one
                // that is missing opens its own screen. For example, with both runtime permissions
                // held but listener access off, only the notification settings open, followed by
                // the guide 500 ms later. If both are missing, the overlay guide is scheduled at
                // 200 ms and the settings path schedules another at 500 ms.
                boolean callPermission = PermissionUtils.hasSelfPermissions(context, PERMISSIONS_CALL);
                boolean notificationPermission = isNotificationListenerEnabled();

                if(!callPermission || !notificationPermission){

                    if(!callPermission){
                        openPermissionGuide();
                    }

                    if(!notificationPermission){
                        openNotificationListenerSettings();
                    }

                }else{
                    // Reached only when both checks pass; the helper then finds the permissions
                    // held and reports them as granted.
                    PermissionDialogHelper.requestPhoneStatePermissions(PermissionDialog.this);
                }
            }
        });

        cameraCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionDialogHelper.requestCameraPermission(PermissionDialog.this);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result to the helper, which routes it by request code to the matching
        // callback on this dialog.
        PermissionDialogHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending runnable on this handler, both the 200 ms and the 500
        // ms guide launches.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The lists must stay in step with the helper's PHONE_PERMISSIONS and
     * PHONE_ANSWER_PERMISSIONS; otherwise a request that succeeds could still leave this panel
     * drawn as denied on the next resume.
     */
    private void refreshPhoneState() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final String[] PERMISSIONS_PHONE_ANSWER = new String[]{
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.ANSWER_PHONE_CALLS
            };

            if (PermissionUtils.hasSelfPermissions(context, PERMISSIONS_PHONE_ANSWER)) {
                showPhoneAccessGranted();
            } else {
                showPhoneAccessDenied();
            }
        } else {

            final String[] PERMISSIONS_PHONE = new String[]{
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CONTACTS
            };

            if (PermissionUtils.hasSelfPermissions(context, PERMISSIONS_PHONE)) {
                showPhoneAccessGranted();
            } else {
                showPhoneAccessDenied();
            }
        }
    }

    private void refreshStorageState() {

        final String[] PERMISSIONS_STORAGE = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        // All permissions in the list must be held; one missing permission marks the whole panel
        // denied.
        if (PermissionUtils.hasSelfPermissions(context, PERMISSIONS_STORAGE)) {
            showStorageAccessGranted();
        } else {
            showStorageAccessDenied();
        }
    }

    private void refreshCallState() {

        // Below Lollipop the panel depends only on CallHelper; from Lollipop on, notification
        // listener access is also required.
        boolean callPermission = CallHelper.hasCallPermissions();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            callPermission = isNotificationListenerEnabled() && callPermission;
        }

        if (callPermission) {
            showCallAccessGranted();
        } else {
            showCallAccessDenied();
        }

    }

    private void refreshCameraState() {

        final String[] PERMISSIONS_CAMERA = new String[]{
                Manifest.permission.CAMERA
        };

        if (PermissionUtils.hasSelfPermissions(context, PERMISSIONS_CAMERA)) {
            showCameraAccessGranted();
        } else {
            showCameraAccessDenied();
        }
    }

    /**
     * These callbacks are invoked by PermissionDialogHelper. The granted ones only redraw their
     * panel.
     */
    public void onPhonePermissionGranted() {
        showPhoneAccessGranted();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onPhoneAndAnswerPermissionGranted() {
        showPhoneAccessGranted();
    }

    public void onStoragePermissionGranted() {
        showStorageAccessGranted();
    }

    public void onCallPermissionGranted() {
        showCallAccessGranted();
    }

    public void onCameraPermissionGranted() {
        showCameraAccessGranted();
    }

    /**
     * Every denial callback, whether or not the denial is permanent, opens the same permission
     * guide.
     */
    public void onCameraPermissionDenied() {
        openPermissionGuide();
    }

    public void onCameraPermissionDeniedPermanently() {
        openPermissionGuide();
    }

    public void onStoragePermissionDenied() {
        openPermissionGuide();
    }

    public void onStoragePermissionDeniedPermanently() {
        openPermissionGuide();
    }

    public void onPhonePermissionDenied() {
        openPermissionGuide();
    }

    public void onPhonePermissionDeniedPermanently() {
        openPermissionGuide();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onPhoneAndAnswerPermissionDenied() {
        openPermissionGuide();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onPhoneAndAnswerPermissionDeniedPermanently() {
        openPermissionGuide();
    }

    /**
     * Denied hides the cancel view with INVISIBLE rather than GONE, so it keeps its space and the
     * panel layout does not shift between the two states. The title and tip colors are the same in
     * both states.
     */
    public void showPhoneAccessGranted() {

        phonePanel.setSelected(true);
        phoneCancel.setVisibility(View.INVISIBLE);
        phoneAccess.setVisibility(View.VISIBLE);

        phoneTitle.setTextColor(0xFF333333);
        phoneTip.setTextColor(0xFF999999);
    }

    public void showPhoneAccessDenied() {
        phonePanel.setSelected(false);
        phoneCancel.setVisibility(View.VISIBLE);
        phoneAccess.setVisibility(View.INVISIBLE);
        phoneTitle.setTextColor(0xFF333333);
        phoneTip.setTextColor(0xFF999999);
    }

    public void showStorageAccessGranted() {
        storagePanel.setSelected(true);
        storageCancel.setVisibility(View.INVISIBLE);
        storageAccess.setVisibility(View.VISIBLE);
        storageTitle.setTextColor(0xFF333333);
        storageTip.setTextColor(0xFF999999);
    }

    public void showStorageAccessDenied() {
        storagePanel.setSelected(false);
        storageCancel.setVisibility(View.VISIBLE);
        storageAccess.setVisibility(View.INVISIBLE);
        storageTitle.setTextColor(0xFF333333);
        storageTip.setTextColor(0xFF999999);
    }

    public void showCallAccessGranted() {
        callPanel.setSelected(true);
        callCancel.setVisibility(View.INVISIBLE);
        callAccess.setVisibility(View.VISIBLE);
        callTitle.setTextColor(0xFF333333);
        callTip.setTextColor(0xFF999999);
    }

    public void showCallAccessDenied() {
        callPanel.setSelected(false);
        callCancel.setVisibility(View.VISIBLE);
        callAccess.setVisibility(View.INVISIBLE);
        callTitle.setTextColor(0xFF333333);
        callTip.setTextColor(0xFF999999);
    }

    public void showCameraAccessGranted() {
        cameraPanel.setSelected(true);
        cameraCancel.setVisibility(View.INVISIBLE);
        cameraAccess.setVisibility(View.VISIBLE);
        cameraTitle.setTextColor(0xFF333333);
        cameraTip.setTextColor(0xFF999999);
    }

    public void showCameraAccessDenied() {
        cameraPanel.setSelected(false);
        cameraCancel.setVisibility(View.VISIBLE);
        cameraAccess.setVisibility(View.INVISIBLE);
        cameraTitle.setTextColor(0xFF333333);
        cameraTip.setTextColor(0xFF999999);
    }

    /**
     * Tests whether the package name appears anywhere in the stored string of enabled listeners.
     * For example, package "a.b" matches "a.b/a.b.Svc". A null setting, meaning no stored value,
     * counts as not enabled.
     */
    public boolean isNotificationListenerEnabled() {
        String pkgName = BaseCallApplication.getContext().getPackageName();
        final String flat = Settings.Secure.getString(BaseCallApplication.getContext().getContentResolver(), "enabled_notification_listeners");
        if (flat != null) {
            return flat.contains(pkgName);
        }
        return false;
    }

    private void openPermissionGuide(){

        // The overlay is started right away, and the guide activity follows 200 ms later through
        // the handler.
        OverlayStarter.start(BaseCallApplication.getContext());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // This uses the fragment's startActivity; onDestroy cancels it before the
                // fragment is detached.
                Intent permissionIntent = new Intent(context, PermissionGuideActivity.class);
                // Uses the fragment's startActivity, so the fragment must still be attached when
                // the runnable runs.
                startActivity(permissionIntent);
            }
        },200);
    }

    private void openNotificationListenerSettings() {
        try {

            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseCallApplication.getContext().startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // Reached when no activity handles the standard notification listener settings action.
            try {

                // Fall back to opening the notification access screen directly
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ComponentName componentName = new ComponentName("com.android.settings",
                        "com.android.settings.Settings$NotificationAccessSettingsActivity");
                intent.setComponent(componentName);
                // The extra names the settings fragment to show inside the settings activity.
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");

                BaseCallApplication.getContext().startActivity(intent);

            } catch (Exception e2) {
                // A failure here is only logged; the guide launch below is still scheduled.
                e2.printStackTrace();
            }
        }

        // Scheduled whether or not either settings intent started, so the guide can open after the
        // settings screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent permissionIntent = new Intent(context, PermissionGuideActivity.class);
                startActivity(permissionIntent);
            }
        },500);
    }

}
