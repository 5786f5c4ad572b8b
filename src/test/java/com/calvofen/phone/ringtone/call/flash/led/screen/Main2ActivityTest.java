/*
 * Robolectric tests of Main2Activity's intent handling, back-to-exit flow, rate dialog and update
 * dialog. setUp clears the ThemeManager singleton, the applying path and PrefsHelper.preferences
 * by reflection and then loads the default themes, so state does not carry over between tests.
 * home() builds the activity and idles 100 ms, and started() drains for-result starts until it
 * finds one for a given class. Values stored through AdConfigHelper and PrefsHelper before each
 * home() call set up what the screen is expected to show, and later asserts read the counters it
 * writes back.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calvofen.phone.ringtone.call.flash.led.screen.activity.ExitActivity;
import com.calvofen.phone.ringtone.call.flash.led.screen.activity.ThemePreviewActivityRedirect;
import com.calvofen.phone.ringtone.call.flash.led.screen.config.AdConfigHelper;
import com.calvofen.phone.ringtone.call.flash.led.screen.dialog.CustomDialog;
import com.dorvatro.librate.RateDialogFragment;
import com.raltara.app.RaltaRaApplication;
import com.raltara.model.MaterialItem;
import com.raltara.theme.ThemeManager;
import com.raltara.ui.activity.InAppLaunchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** Resets the static ThemeManager, PrefsHelper and applying path before each test. */
@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {
    private static final String RATE_TAG = RateDialogFragment.class.getName();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        reset(ThemeManager.class, "instance", null);
        reset(RaltaRaApplication.class, "applyingUriPath", "");
        PrefsHelper.preferences = null;
        ThemeManager.getInstance(app).loadDefaultThemes();
    }

    /**
     * Sets a static field through reflection, so private singletons and cached values can be reset
     * as well.
     */
    private static void reset(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Builds the intent that asks home to jump to the theme with the given name.
     */
    private Intent diversion(String name) {
        return new Intent(app, Main2Activity.class).putExtra("new_intent_action", "jump_diversion_position")
                .putExtra("position_diversion_jump_name", name);
    }

    private Main2Activity home(Intent intent) {
        Main2Activity a = Robolectric.buildActivity(Main2Activity.class, intent).setup().get();
        idle(100);
        return a;
    }

    private Main2Activity home() {
        return home(new Intent(app, Main2Activity.class));
    }

    /** The next screen started for a result with the given class (others, e.g. permission requests, skipped). */
    private static ShadowActivity.IntentForResult started(Activity a, Class<?> cls) {
        // Every result it skips is consumed, so a second call cannot see those starts again; it
        // returns null once none are left.
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(cls.getName())) {
                return r;
            }
        }
        return null;
    }

    /**
     * Grants the phone-state and contacts permissions and registers a notification listener for
     * this package, so these checks pass during the test.
     */
    private void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.raltara.Listener");
    }

    private DialogFragment rateDialog(Main2Activity a) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(RATE_TAG);
    }

    @Test
    public void diversionOpensRedirectAndResult28ScrollsGridToAppliedTheme() throws Exception {
        // 22 themes are appended after the 2 default ones, so T21 sits at index 2 + 21 = 23.
        for (int i = 0; i < 22; i++) {
            MaterialItem item = new MaterialItem();
            item.setItem_name("T" + i);
            item.setVideo_url("http://127.0.0.1:1/files/t" + i + ".mp4");
            ThemeManager.getInstance(app).getThemes().add(item);
        }
        // A one-byte file at T21's local path marks it as downloaded, so applying it sets that
        // file as the applying path.
        File video = new File(ThemeManager.toLocalPath("http://127.0.0.1:1/files/t21.mp4"));
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[]{1});

        // An unknown theme name starts no preview redirect.
        Main2Activity unknown = home(diversion("NoSuchTheme"));
        assertNull(started(unknown, ThemePreviewActivityRedirect.class));

        ActivityController<Main2Activity> c = Robolectric.buildActivity(Main2Activity.class,
                new Intent(app, Main2Activity.class)).setup();
        Main2Activity a = c.get();
        // A plain start opens no redirect; only the diversion delivered through newIntent does,
        // with request code 0x1c (28) and position 23.
        assertNull(started(a, ThemePreviewActivityRedirect.class));
        c.newIntent(diversion("T21"));
        ShadowActivity.IntentForResult r = started(a, ThemePreviewActivityRedirect.class);
        assertEquals(0x1c, r.requestCode);
        assertEquals(23, r.intent.getIntExtra("position", -1));

        grantAll();
        // The preview is built from the redirect's own intent; its apply button sets the local
        // file as the applying path, returns result 28 and finishes.
        Activity preview = Robolectric.buildActivity(ThemePreviewActivityRedirect.class, r.intent).setup().get();
        preview.findViewById(com.raltara.R.id.button_theme_preview).performClick();
        assertEquals(video.getPath(), RaltaRaApplication.getApplyingUriPath());
        assertEquals(28, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());

        RecyclerView grid = a.findViewById(R.id.recyclerView);
        LinearLayoutManager lm = (LinearLayoutManager) grid.getLayoutManager();
        // Position 23 is below the visible part of the grid until result 28 arrives and the grid
        // has scrolled to the applied theme.
        assertTrue(lm.findLastVisibleItemPosition() < 23);
        shadowOf(a).receiveResult(r.intent, 28, null);
        idle(500);
        assertTrue(lm.findLastVisibleItemPosition() >= 23);
    }

    @Test
    public void inAppLaunchForwardsExtrasToHomeAfterSixSeconds() {
        // InAppLaunchActivity gets the same diversion extras, naming "Marquee".
        Intent in = diversion("Marquee").setClass(app, InAppLaunchActivity.class);
        // one left at once opens nothing
        Robolectric.buildActivity(InAppLaunchActivity.class, in).setup().pause().stop().destroy();
        Activity launch = Robolectric.buildActivity(InAppLaunchActivity.class, in).setup().get();
        // Nothing is started by 5900 ms; by 6100 ms exactly one SINGLE_TOP home start carries the
        // extras on, and that home opens the redirect at position 1.
        idle(5900);
        assertNull(shadowOf(launch).getNextStartedActivity());
        idle(200);
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertTrue(launch.isFinishing());
        ShadowActivity.IntentForResult r = started(home(next), ThemePreviewActivityRedirect.class);
        assertEquals(1, r.intent.getIntExtra("position", -1));
    }

    @Test
    public void backPromptsOnceThenExitPageYesFinishesNoKeeps() {
        Main2Activity a = home();
        // The first back shows a prompt and starts no exit screen; the second back adds no dialog
        // and instead starts ExitActivity with request code 136.
        a.onBackPressed();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertNull(started(a, ExitActivity.class));
        a.onBackPressed();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ShadowActivity.IntentForResult r = started(a, ExitActivity.class);
        assertEquals(136, r.requestCode);

        Activity exit = Robolectric.buildActivity(ExitActivity.class, r.intent).setup().get();
        // "Yes" returns 135, and delivering that result finishes home.
        exit.findViewById(R.id.home_back_yes).performClick();
        assertEquals(135, shadowOf(exit).getResultCode());
        shadowOf(a).receiveResult(r.intent, shadowOf(exit).getResultCode(), null);
        assertTrue(a.isFinishing());

        grantAll();
        Main2Activity b = home();
        b.onBackPressed();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        r = started(b, ExitActivity.class);
        exit = Robolectric.buildActivity(ExitActivity.class, r.intent).setup().get();
        // "No" only closes the exit screen, so home keeps running after the result.
        exit.findViewById(R.id.home_back_no).performClick();
        assertTrue(exit.isFinishing());
        shadowOf(b).receiveResult(r.intent, shadowOf(exit).getResultCode(), null);
        assertFalse(b.isFinishing());
    }

    @Test
    public void rateDialogCountdownMasterSwitchAndSwitchOff() {
        // Rate config: rate 100, position 1, repeat 1 and apply-show 2; the apply-show value is
        // copied to PL_FireBase_Apply_Num when home starts.
        AdConfigHelper.getInstance().putValue(app, "rate_rate_org", "100");
        AdConfigHelper.getInstance().putValue(app, "rate_postion_org", "1");
        AdConfigHelper.getInstance().putValue(app, "rate_again_times", "1");
        AdConfigHelper.getInstance().putValue(app, "rate_apply_show", "2");
        // Unset flag: the rate dialog waits until apply counting turns it on ("开").
        assertNull(rateDialog(home()));
        assertEquals("2", PrefsHelper.loadString(app, "PL_FireBase_Apply_Num", ""));
        PrefsHelper.saveString(app, "PL_Dialog_Show_isOFF", "开");
        PrefsHelper.saveString(app, "Dialog_Home_Num", "0");
        // With the flag on and the counter reset, three home starts show, skip and show the
        // dialog, in that order.
        boolean[] shown = {true, false, true};
        for (boolean s : shown) {
            assertEquals(s, rateDialog(home()) != null);
        }
        // Dialog_ALL_OPEN "0" turns off every rate dialog, but the home counter still goes from
        // "0" to "1".
        PrefsHelper.saveString(app, "Dialog_ALL_OPEN", "0");
        PrefsHelper.saveString(app, "Dialog_Home_Num", "0");
        assertNull(rateDialog(home()));
        assertEquals("1", PrefsHelper.loadString(app, "Dialog_Home_Num", ""));

        PrefsHelper.saveString(app, "Dialog_ALL_OPEN", "1");
        // Tapping "suggest" opens a mailto link and "rate" opens the market; either one sets the
        // flag to "关" and dismisses the dialog, so a later home start shows none even after the
        // counter is reset.
        int[] buttons = {R.id.suggest, R.id.rate};
        String[] schemes = {"mailto", "market"};
        for (int i = 0; i < buttons.length; i++) {
            PrefsHelper.saveString(app, "PL_Dialog_Show_isOFF", "开");
            PrefsHelper.saveString(app, "Dialog_Home_Num", "0");
            Main2Activity a = home();
            DialogFragment d = rateDialog(a);
            d.getView().findViewById(buttons[i]).performClick();
            idle(100);
            assertEquals("关", PrefsHelper.loadString(app, "PL_Dialog_Show_isOFF", ""));
            assertNull(rateDialog(a));
            assertEquals(schemes[i], shadowOf(a).getNextStartedActivity().getData().getScheme());
            PrefsHelper.saveString(app, "Dialog_Home_Num", "0");
            assertNull(rateDialog(home()));
        }
    }

    @Test
    public void updateDialogOnCountdownOnlyForNewerVersionAndOpensMarket() {
        // The remote version equals the stored one ("1"), so no update dialog appears and the
        // stored version stays "1".
        AdConfigHelper.getInstance().putValue(app, "update_new_version", "1");
        AdConfigHelper.getInstance().putValue(app, "if_update", "2");
        AdConfigHelper.getInstance().putValue(app, "update_information", "New themes");
        PrefsHelper.saveString(app, "UpDateVersion", "1");
        home();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("1", PrefsHelper.loadString(app, "UpDateVersion", ""));

        // With a newer version "2" and if_update "2", the first two home starts show nothing; the
        // third shows the CustomDialog with the update text and stores "2".
        AdConfigHelper.getInstance().putValue(app, "update_new_version", "2");
        PrefsHelper.saveString(app, "UpDateVersion", "");
        home();
        home();
        assertNull(ShadowDialog.getLatestDialog());
        Main2Activity a = home();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof CustomDialog && d.isShowing());
        assertEquals("New themes", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("2", PrefsHelper.loadString(app, "UpDateVersion", ""));

        // Registers an activity for the store intent so it resolves; tapping update then starts
        // that market intent for this package and dismisses the dialog.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()))
                .setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, info);
        d.findViewById(R.id.tv_update).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(market.getData(), next.getData());
        assertEquals("com.android.vending", next.getPackage());
        assertFalse(d.isShowing());
    }
}
