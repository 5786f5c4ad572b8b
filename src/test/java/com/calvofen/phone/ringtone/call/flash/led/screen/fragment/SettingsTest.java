/*
 * Exercises the settings page, SettingFragment inside MainSettingActivity, against Robolectric
 * shadows of the camera, preferences, broadcasts and activity starts. Setup gives each test fresh
 * singletons and a fresh image loader, loads the default themes and copies theme assets into the
 * cache. It also adds back camera "0" with a flash, whose torch callback records every torch
 * change in order. The first test enters from the home screen and taps each row in turn. The
 * second checks which image the applied theme selects, that a rate of 0 shows no ad, and that the
 * LED switch shows its stored state.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.SingleRequest;
import com.calvofen.phone.ringtone.call.flash.led.screen.Main2Activity;
import com.calvofen.phone.ringtone.call.flash.led.screen.R;
import com.calvofen.phone.ringtone.call.flash.led.screen.activity.MainSettingActivity;
import com.calvofen.phone.ringtone.call.flash.led.screen.config.AdConfigHelper;
import com.calvofen.phone.ringtone.call.flash.led.screen.ui.PermissionDialog;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.raltara.app.RaltaRaApplication;
import com.raltara.theme.ThemeManager;
import com.raltara.util.AssetCopier;
import com.raltara.util.CachePaths;
import com.raltara.util.CachePrefs;
import com.raltara.util.FlashlightController;
import com.torreza.compat.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Resets the FlashlightManager/FlashlightController/ThemeManager singletons, the applied theme and the image loader. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    /**
     * A synchronized list, since the torch callback adds to it while the test reads it; entries
     * keep the order the callback reported.
     */
    private final List<Boolean> torch = Collections.synchronizedList(new ArrayList<Boolean>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics are cleared before each test as well as after, so a test starts clean even if an
        // earlier class left them set.
        resetStatics();
        Glide.tearDown();
        // Themes and their asset files must exist before any screen asks for a theme image.
        ThemeManager.getInstance(app).loadDefaultThemes();
        AssetCopier.copyAssets("theme", CachePaths.themeDir);
        // The camera must report a flash and face back so that torch changes for it reach the
        // callback below.
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(chars).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(chars).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", chars);
        // A null handler makes the callback run on the current thread's looper.
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String id, boolean on) {
                torch.add(on);
            }
        }, null);
    }

    /**
     * Also called from setUp. The holder's instance, the two singletons and the applied theme path
     * are private statics, so they are reset through reflection; the path goes back to an empty
     * string, not null.
     */
    @After
    public void resetStatics() throws Exception {
        setStatic(Class.forName("com.torreza.torch.FlashlightManager$InstanceHolder"), "instance", null);
        setStatic(FlashlightController.class, "instance", null);
        setStatic(ThemeManager.class, "instance", null);
        setStatic(RaltaRaApplication.class, "applyingUriPath", "");
    }

    @Test
    public void settingsFromHomeStoresSwitchesAndServesEachRow() throws Exception {
        // Rate 100 with unit id "unit-7" makes the page show a native ad, whose headline the test
        // later finds set to that unit id.
        AdConfigHelper.getInstance().putValue(app, "setting_native", "{\"rate\":\"100\",\"native_id\":\"unit-7\"}");
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        home.findViewById(R.id.rl_setting).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MainSettingActivity.class.getName(), open.getComponent().getClassName());
        MainSettingActivity act = Robolectric.buildActivity(MainSettingActivity.class, open).setup().get();
        idle(100);
        Fragment page = settingPage(act);
        View v = page.getView();

        // With no theme applied, the page loads the bg001 item image.
        assertEquals(CachePaths.bg001ItemDir, loadedImage(v));
        FrameLayout ad = v.findViewById(R.id.native_layout_ad);
        assertEquals(1, ad.getChildCount());
        UnifiedNativeAdView adView = (UnifiedNativeAdView) ad.getChildAt(0);
        assertEquals("unit-7", ((TextView) adView.findViewById(R.id.ad_headline)).getText().toString());

        // the user's first switch to on blinks too: the restore of a saved false changed nothing
        ToggleButton led = v.findViewById(R.id.switch_enable_led);
        // Set by the recovery_light_mode broadcast; the test waits for it before reading the torch
        // list.
        final AtomicBoolean restored = new AtomicBoolean();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                restored.set(true);
            }
        }, new IntentFilter("EasyFlashlight:recovery_light_mode"), Context.RECEIVER_NOT_EXPORTED);
        // Turning the LED on saves enable=true and asks for CAMERA with request code 0.
        led.performClick();
        assertTrue(Prefs.getBooleanDefaultFalse(app, "enable"));
        assertEquals(0, shadowOf(act).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(act).getLastRequestedPermission().requestedPermissions);
        // Polls up to 500 times with 10 ms of real sleep each, about 5 s, running due main-looper
        // tasks after each sleep, until the broadcast arrives.
        for (int i = 0; i < 500 && !restored.get(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(restored.get());
        // Two full on/off cycles, in the order the torch callback reported them.
        assertEquals(Arrays.asList(true, false, true, false), torch);
        led.performClick();
        assertFalse(Prefs.getBooleanDefaultFalse(app, "enable"));

        v.findViewById(R.id.switch_enable_flash).performClick();
        assertTrue(Prefs.getBooleanDefaultFalse(app, "open"));

        v.findViewById(R.id.cl_share).performClick();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=" + app.getPackageName()));

        v.findViewById(R.id.cl_about).performClick();
        Intent about = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals("https://docs.example/privacy-policy", about.getDataString());

        // Three taps, yet only one PermissionDialog may end up among the page's child fragments.
        for (int i = 0; i < 3; i++) {
            v.findViewById(R.id.cl_permission).performClick();
            idle(10);
        }
        int dialogs = 0;
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof PermissionDialog) dialogs++;
        }
        assertEquals(1, dialogs);

        v.findViewById(R.id.get_more).performClick();
        // Get-more returns the pager to its first page.
        assertEquals(0, ((ViewPager) act.findViewById(R.id.view_pager)).getCurrentItem());

        act.findViewById(R.id.rl_close).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void appliedThemeImageAndNativeAdRate() throws Exception {
        // Applying the video002 theme switches the page image to bg002.
        RaltaRaApplication.setApplyingUriPath(CachePaths.video002Path);
        AdConfigHelper.getInstance().putValue(app, "setting_native", "{\"rate\":\"0\",\"native_id\":\"unit-7\"}");
        MainSettingActivity act = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        idle(100);
        Fragment page = settingPage(act);
        assertEquals(CachePaths.bg002Dir, loadedImage(page.getView()));
        assertEquals(0, ((FrameLayout) page.getView().findViewById(R.id.native_layout_ad)).getChildCount());
        // a new view of the page gets the same theme's image again
        act.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        act.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertEquals(CachePaths.bg002Dir, loadedImage(page.getView()));

        // the screen's own LED switch shows the stored setting
        CachePrefs.putBoolean(app, "enable", true);
        // Only create is run, so the switch shows what creation read from the stored "enable"
        // value.
        act = Robolectric.buildActivity(MainSettingActivity.class).create().get();
        assertTrue(((ToggleButton) act.findViewById(R.id.switch_enable_led)).isChecked());
    }

    /** The file the page's theme image was loaded from, once the image shows. */
    private String loadedImage(View page) throws Exception {
        ImageView image = page.findViewById(R.id.theme_img);
        // Waits up to 200 rounds of 10 ms looper time plus 10 ms real sleep, about 2 s, for the
        // loader to set a drawable.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            idle(10);
            Thread.sleep(10);
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // Glide keeps its request in the view's tag; the private model field of that SingleRequest
        // holds what was loaded, here a path, which is read by reflection and returned as a
        // string.
        Field model = SingleRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        return String.valueOf(model.get(image.getTag()));
    }

    /**
     * Returns the first SettingFragment among the activity's fragments, failing the test if none
     * is attached.
     */
    private static Fragment settingPage(MainSettingActivity act) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) return f;
        }
        throw new AssertionError("no SettingFragment");
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Sets a static field by name, private or not; throws if the class declares no such field.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
