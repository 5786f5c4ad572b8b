/*
 * Checks PermissionDialog, opened from the settings page's permission row, against granted
 * permissions and the notification-listener setting. A granted panel is selected and shows its
 * access view; any other shows its cancel button, and the state is read again each time the
 * settings activity resumes. A cancel button requests its panel's permission set, and a denial
 * opens app details settings followed 200 ms later by PermissionGuideActivity. With its
 * permissions granted but the listener off, the call panel opens listener settings and the guide
 * after 500 ms. Tests share the controller, dialog and last started intent through fields that
 * open and tap fill.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen.ui;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.calvofen.phone.ringtone.call.flash.led.screen.R;
import com.calvofen.phone.ringtone.call.flash.led.screen.activity.MainSettingActivity;
import com.calvofen.phone.ringtone.call.flash.led.screen.fragment.SettingFragment;
import com.raltara.ui.activity.PermissionGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {
    /**
     * The four permissions the phone button requests, in request order; the array is compared
     * exactly.
     */
    private static final String[] PHONE = {CALL_PHONE, READ_PHONE_STATE, READ_CONTACTS, ANSWER_PHONE_CALLS};
    /**
     * The call panel needs READ_PHONE_STATE and READ_CONTACTS from the phone set, plus listener
     * access.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    private Application app;
    private ActivityController<MainSettingActivity> settings;
    private PermissionDialog dialog;
    /**
     * The intent started by the last tap; answer delivers the result against it.
     */
    private Intent request;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void permissionRowOpensDialogShowingRealStateOnEachResume() {
        // With only camera granted, only the camera panel shows as granted.
        shadowOf(app).grantPermissions(CAMERA);
        open();
        assertTrue(dialog.getDialog().isShowing());
        assertPanels(false, false, false, true);

        shadowOf(app).grantPermissions(PHONE);
        shadowOf(app).grantPermissions(STORAGE);
        resume();
        assertPanels(true, true, false, true);

        // Phone state and contacts are already granted with the phone set, so enabling the
        // listener is all the call panel still needs.
        listenerEnabled(true);
        resume();
        assertPanels(true, true, true, true);
    }

    @Test
    public void buttonsRequestTheirSetsWithTheirCodesAndResultsRoute() {
        open();
        ShadowActivity.PermissionsRequest req = tap(R.id.phoneCancel);
        assertArrayEquals(PHONE, req.requestedPermissions);
        // The mask keeps only the low 16 bits, so any bits the activity adds above them for a
        // fragment's request do not affect the check.
        assertEquals(4, req.requestCode & 0xffff);
        answer(req, PackageManager.PERMISSION_GRANTED);
        assertPanel(R.id.phonePanel, R.id.phoneAccess, R.id.phoneCancel, true);
        assertNull(shadowOf(app).getNextStartedActivity());

        req = tap(R.id.storageCancel);
        assertArrayEquals(STORAGE, req.requestedPermissions);
        assertEquals(5, req.requestCode & 0xffff);
        // Rationale is flagged for storage before this denial; the camera denial below takes the
        // same route without it.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        answer(req, PackageManager.PERMISSION_DENIED);
        assertOverlayThenGuide();

        req = tap(R.id.cameraCancel);
        assertArrayEquals(new String[]{CAMERA}, req.requestedPermissions);
        assertEquals(2, req.requestCode & 0xffff);
        answer(req, PackageManager.PERMISSION_DENIED);
        Intent guide = assertOverlayThenGuide();
        assertPanel(R.id.cameraPanel, R.id.cameraAccess, R.id.cameraCancel, false);

        // A touch on the guide screen closes it.
        Activity guideScreen = Robolectric.buildActivity(PermissionGuideActivity.class, guide).setup().get();
        long t = SystemClock.uptimeMillis();
        guideScreen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(guideScreen.isFinishing());
    }

    @Test
    public void callPanelNeedsPhoneStateContactsAndNotificationAccess() {
        listenerEnabled(true);
        open();
        // The listener is enabled but phone state and contacts are not granted, so the call button
        // takes the app-details route.
        dialog.getView().findViewById(R.id.callCancel).performClick();
        assertOverlayThenGuide();
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).grantPermissions(READ_PHONE_STATE, READ_CONTACTS);
        listenerEnabled(false);
        resume();
        assertPanels(false, false, false, false);
        // Permissions are granted but the listener is off, so listener settings open at once and
        // the guide follows exactly 500 ms later.
        dialog.getView().findViewById(R.id.callCancel).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, next.getAction());
        idle(499);
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(1);
        assertEquals(PermissionGuideActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // This route makes no runtime permission request.
        assertNull(shadowOf(settings.get()).getLastRequestedPermission());

        // closing the dialog before the delay cancels the guide
        dialog.getView().findViewById(R.id.callCancel).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        dialog.getView().findViewById(R.id.close).performClick();
        // 600 ms is past the 500 ms delay, so the empty queue shows the guide never starts.
        idle(600);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Builds and resumes the settings activity, lets 100 ms of startup work run, and drops the
     * activities it started. It then taps the permission row of the SettingFragment and takes the
     * dialog from its child fragments by its class-name tag; with no SettingFragment attached,
     * dialog stays null.
     */
    private void open() {
        settings = Robolectric.buildActivity(MainSettingActivity.class).setup();
        idle(100);
        shadowOf(app).clearNextStartedActivities();
        for (Fragment f : settings.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) {
                f.getView().findViewById(R.id.cl_permission).performClick();
                idle(10);
                dialog = (PermissionDialog) f.getChildFragmentManager()
                        .findFragmentByTag(PermissionDialog.class.getName());
            }
        }
    }

    /**
     * Pausing and resuming makes the dialog read permission state again.
     */
    private void resume() {
        settings.pause().resume();
    }

    /**
     * Taps a button and returns the activity's last permission request; the intent the tap started
     * is kept so answer can return the result for it.
     */
    private ShadowActivity.PermissionsRequest tap(int button) {
        dialog.getView().findViewById(button).performClick();
        request = shadowOf(app).getNextStartedActivity();
        return shadowOf(settings.get()).getLastRequestedPermission();
    }

    /**
     * Gives every permission in the request the same result, delivered as an activity result that
     * carries the names and results extras a permission request returns.
     */
    private void answer(ShadowActivity.PermissionsRequest req, int result) {
        int[] results = new int[req.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        shadowOf(settings.get()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", req.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /**
     * Checks that the next start is app details settings for this package, that nothing follows
     * within 199 ms and that the guide starts at 200 ms; returns the guide intent.
     */
    private Intent assertOverlayThenGuide() {
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        idle(199);
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(1);
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionGuideActivity.class.getName(), guide.getComponent().getClassName());
        return guide;
    }

    private void assertPanels(boolean phone, boolean storage, boolean call, boolean camera) {
        assertPanel(R.id.phonePanel, R.id.phoneAccess, R.id.phoneCancel, phone);
        assertPanel(R.id.storagePanel, R.id.storageAccess, R.id.storageCancel, storage);
        assertPanel(R.id.callPanel, R.id.callAccess, R.id.callCancel, call);
        assertPanel(R.id.cameraPanel, R.id.cameraAccess, R.id.cameraCancel, camera);
    }

    /**
     * Granted means selected, access visible and cancel invisible; otherwise the reverse, with
     * INVISIBLE rather than GONE expected.
     */
    private void assertPanel(int panel, int access, int cancel, boolean granted) {
        View v = dialog.getView();
        assertEquals(granted, v.findViewById(panel).isSelected());
        assertEquals(granted ? View.VISIBLE : View.INVISIBLE, v.findViewById(access).getVisibility());
        assertEquals(granted ? View.INVISIBLE : View.VISIBLE, v.findViewById(cancel).getVisibility());
    }

    private void listenerEnabled(boolean on) {
        // Writes the secure setting listing enabled listeners as
        // package/com.raltara.service.Listener, or an empty string to disable.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                on ? app.getPackageName() + "/com.raltara.service.Listener" : "");
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
