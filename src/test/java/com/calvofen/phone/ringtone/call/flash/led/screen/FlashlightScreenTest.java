/*
 * Robolectric tests that drive MainActivity's flashlight screen through its views and read the
 * torch back through a TorchRig, which reports the current torch state and a timed rhythm of
 * on/off changes. Most tests build the activity with start(), which grants the camera permission,
 * runs setup, idles the main looper and then calls rig.hold(). Values saved through CachePrefs
 * ("centerPosition", "open") are written before start() so they are already stored when the
 * activity is built. tearDown destroys whatever controller is still held in `screen` and only then
 * tears down the rig.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvofen.phone.ringtone.call.flash.led.screen.activity.MainSettingActivity;
import com.raltara.util.CachePrefs;
import com.raltara.util.FlashlightController;
import com.torreza.R;
import com.torreza.skin.Skin;
import com.torreza.skin.SkinLoader;
import com.torreza.torch.TorchRig;
import com.torreza.ui.FlashLightFragment;
import com.torreza.ui.SkinChooseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlashlightScreenTest {
    /**
     * Used both to grant the permission and as the permissions argument passed back to
     * onRequestPermissionsResult.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private Application app;
    private TorchRig rig;
    /**
     * Kept as a field so tearDown can shut down the activity a test leaves running; a test that
     * destroys the activity itself sets this to null so tearDown does not destroy it a second
     * time.
     */
    private ActivityController<MainActivity> screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        rig = new TorchRig(app);
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the rig is torn down, so anything it does while
        // stopping still meets a live rig.
        if (screen != null) screen.pause().stop().destroy();
        rig.tearDown();
    }

    /**
     * Granting the permission first keeps the activity off the request path, which only the first
     * test exercises.
     */
    private MainActivity start() {
        shadowOf(app).grantPermissions(CAMERA);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs work the activity posted during setup, so the flashlight views exist before
        // rig.hold() and before the test clicks anything.
        shadowOf(Looper.getMainLooper()).idle();
        rig.hold();
        return screen.get();
    }

    /**
     * Idling after the click lets posted work finish before the test reads view or torch state.
     */
    private void tap(int id) {
        screen.get().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the drawable resource id the view's background was inflated from, so it can be
     * compared with R.drawable constants.
     */
    private int background(int id) {
        return shadowOf(screen.get().findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void asksForTheCameraThenShowsTheFlashlightOrToastsOnDenial() {
        // Built without granting the permission, so the activity has to ask for it with request
        // code 11 and adds no fragment yet.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(11, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        // A denied result produces the toast and still adds no fragment.
        activity.onRequestPermissionsResult(11, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("camera permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        // The grant is recorded before the granted result is delivered, so the shadow application
        // agrees with that result.
        shadowOf(app).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(11, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof FlashLightFragment);
        // Recreating the activity must not add a second FlashLightFragment on top of the restored
        // one.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one flashlight after a recreate", 1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void switchTurnsTheTorchOnAndOffIgnoringTapsWithin200Ms() throws Exception {
        start();
        View button = screen.get().findViewById(R.id.control_switcher);
        // Two clicks in quick succession: only the first toggles, so the torch ends up on.
        button.performClick();
        button.performClick(); // within 200 ms: ignored
        assertTrue(rig.torch());
        assertEquals(R.drawable.orange_switch, background(R.id.control_switcher));
        Thread.sleep(250); // the debounce reads the wall clock, which Robolectric leaves alone in app code
        button.performClick();
        assertFalse(rig.torch());
        assertEquals(R.drawable.orange_switch_close, background(R.id.control_switcher));
    }

    @Test
    public void dialPositionsMapToOffSosSteadyAndBlinkRates() {
        // saved dial index -> what the light does in the first 1.4 s after the switch is tapped
        Object[][] cases = {
                {-1, ""},
                {4, "on +80 off +200 on +80 off +200 on +80 off +500 on"},
                {5, "on"},
                {6, "on +100 off +1000 on +100 off"},
                {3, "on" + " +100 off +111 on".repeat(6) + " +100 off"}};
        // Each case saves a dial index, starts a fresh screen, marks the rig, taps the switch and
        // compares 1400 ms of rhythm; "+N" is the gap in ms before the next state, e.g. index 3
        // runs 100 + 6 × (100 + 111) = 1366 ms, which fits inside 1400, and index -1 gives an
        // empty rhythm because the light never changes.
        for (Object[] c : cases) {
            CachePrefs.putInt(app, "centerPosition", (Integer) c[0]);
            start();
            rig.mark();
            screen.get().findViewById(R.id.control_switcher).performClick();
            rig.run(1400);
            assertEquals("index " + c[0], c[1], rig.rhythm());
            // Destroying and nulling the controller here makes the next iteration build a new
            // activity that reads the next saved index.
            screen.pause().stop().destroy();
            screen = null;
        }
    }

    @Test
    public void dialPositionIsSavedOnPauseAndRestored() {
        start();
        tap(R.id.control_switcher);
        RecyclerView dial = screen.get().findViewById(R.id.control_scroll);
        // Two sevenths of the width is two label widths, which moves the dial from label "0" to
        // label "2" while the torch is already on.
        dial.smoothScrollBy(dial.getWidth() * 2 / 7, 0); // two labels right: "0" -> "2"
        rig.mark();
        rig.run(1200);
        assertEquals("off +500 on +100 off", rig.rhythm()); // steady on becomes 2 blinks a second
        screen.pause().stop().destroy();
        // What is saved is the dial's adapter index, 7 here, not the label text "2".
        assertEquals(7, CachePrefs.getInt(app, "centerPosition", -1));

        start();
        dial = screen.get().findViewById(R.id.control_scroll);
        // After the restore the fourth visible child is the one showing "2".
        assertEquals("2", ((TextView) dial.getChildAt(3).findViewById(R.id.text)).getText().toString());
        rig.mark();
        screen.get().findViewById(R.id.control_switcher).performClick();
        // 650 ms covers the on, +100 off, +500 on sequence (600 ms) with a little slack.
        rig.run(650);
        assertEquals("on +100 off +500 on", rig.rhythm());
    }

    @Test
    public void openSwitchesTheLightOn200MsAfterStart() {
        // With "open" saved as true the screen switches the light on by itself, but only after 200
        // ms of looper time, so it is still off straight after start().
        CachePrefs.putBoolean(app, "open", true);
        start();
        assertFalse(rig.torch());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(rig.torch());
        assertEquals(R.drawable.orange_switch, background(R.id.control_switcher));
    }

    @Test
    public void recoveryBroadcastReappliesTheMode() {
        start();
        tap(R.id.control_switcher);
        rig.mark();
        FlashlightController.getInstance(app).restoreMode(); // what the call screen does after a call
        // The restore turns the light off at once and back on 200 ms later.
        assertEquals("[0 off, 200 on]", rig.run(1000));
    }

    @Test
    public void settingsButtonOpensTheSettingsScreen() {
        start();
        tap(R.id.setting);
        assertEquals(MainSettingActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickingASkinSetsPanelAndButtonColours() {
        start();
        // Each row holds one skin's icons: skin-button icon, switch-off icon, switch-on icon, in
        // the order the chooser lists the skins.
        int[][] icons = {
                {R.drawable.red_skin_switch, R.drawable.red_switch_close, R.drawable.red_switch},
                {R.drawable.blue_skin_switch, R.drawable.blue_switch_close, R.drawable.blue_switch},
                {R.drawable.green_skin_switch, R.drawable.green_switch_close, R.drawable.green_switch},
                {R.drawable.purple_skin_switch, R.drawable.purple_switch_close, R.drawable.purple_switch},
                {R.drawable.orange_skin_switch, R.drawable.orange_switch_close, R.drawable.orange_switch}};
        // Each round reopens the chooser, which lives in the first fragment's child fragment
        // manager under its class name, checks that it lists five skins and picks skin i.
        for (int i = 0; i < icons.length; i++) {
            tap(R.id.control_skin);
            Fragment chooser = screen.get().getSupportFragmentManager().getFragments().get(0)
                    .getChildFragmentManager().findFragmentByTag(SkinChooseFragment.class.getName());
            RecyclerView list = chooser.getView().findViewById(R.id.recycler_view);
            assertEquals(5, list.getAdapter().getItemCount());
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.get().findViewById(R.id.control_panel).getBackground() instanceof BitmapDrawable);
            assertEquals(icons[i][0], background(R.id.control_skin));
            // off for the first skin, then the switch is turned on and the icon follows
            assertEquals(icons[i][i == 0 ? 1 : 2], background(R.id.control_switcher));
            // The switch is turned on once, after the first skin, so every later skin has to show
            // its switch-on icon.
            if (i == 0) {
                tap(R.id.control_switcher);
                assertEquals(icons[0][2], background(R.id.control_switcher));
            }
        }
        // a chooser kept across a stop and start keeps one gap after each thumbnail
        Fragment chooser = screen.get().getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag(SkinChooseFragment.class.getName());
        // Stopping and restarting with the same chooser must not add another item decoration to
        // its list.
        screen.pause().stop().restart().resume();
        assertEquals(1, ((RecyclerView) chooser.getView().findViewById(R.id.recycler_view)).getItemDecorationCount());
    }

    @Test
    public void skinConfigThatFailsToParseLoadsAsNull() {
        // A readable config gives its colour; a PNG that fails to parse and a path with no file
        // both load as null, and loadAll given a file path instead of a folder yields an empty
        // list.
        assertEquals(0xFF0000FF, Skin.load(app, "flash_light/blue/config.json").getColor());
        assertNull(Skin.load(app, "flash_light/blue/skin.png"));
        assertNull(Skin.load(app, "flash_light/none/config.json"));
        assertTrue(SkinLoader.loadAll(app, "flash_light/blue/config.json").isEmpty());
    }
}
