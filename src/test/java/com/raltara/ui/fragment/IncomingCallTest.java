/*
 * Robolectric tests of the incoming-call overlay, OverLayActivity, and the LED flash, plus static
 * helpers that AfterCallTest reuses. setUp resets the static singletons and the receiver's last
 * state, installs a fake back camera with a flash whose torch changes go into `torch`, and
 * registers CallHelperTest's fake contacts provider. It also sets the video to apply and turns
 * video voice off. ring() sends a RINGING broadcast and builds the OverLayActivity the receiver
 * started; its controller is kept in `screens` so tearDown can destroy it. RecordingTelecom
 * replaces the TelecomManager shadow so endCall requests can be counted.
 */
package com.raltara.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltara.R;
import com.raltara.app.RaltaRaApplication;
import com.raltara.receiver.PhoneStateReceiver;
import com.raltara.util.CachePrefs;
import com.raltara.util.CallHelperTest;
import com.torreza.torch.FlashlightManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowTelecomManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IncomingCallTest.RecordingTelecom.class)
public class IncomingCallTest {
    /** The host's telecom service: it counts the calls it was asked to end (Robolectric's records none). */
    @Implements(TelecomManager.class)
    public static class RecordingTelecom extends ShadowTelecomManager {
        /**
         * The counter is static on the shadow class, so it outlives a single test; setUp sets it
         * back to 0.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            // Returning true tells the caller the call was ended.
            ended++;
            return true;
        }
    }

    private Application app;
    private TelephonyManager tm;
    private CameraManager cameras;
    /**
     * Each torch on/off change is recorded in order. The list is synchronized so appends from the
     * camera callback and reads inside await cannot race if they run on different threads.
     */
    private final List<Boolean> torch = Collections.synchronizedList(new ArrayList<Boolean>());
    /**
     * Holds every controller ring() or a test builds, so tearDown can destroy each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    public static void setStatic(String cls, String field, Object value) throws Exception {
        // Passing null as the target sets a static field. setAccessible lets private fields be
        // set, and a wrong class or field name throws.
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass is not found here.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Idles the main looper until the condition holds (at most ~5 s of real time). */
    public static void await(Callable<Boolean> cond) throws Exception {
        // At most 250 rounds of 20 ms sleep, about 5 s. Each round runs the queued main-looper
        // tasks, then sleeps so background threads can progress.
        for (int i = 0; i < 250 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the condition never became true, the test fails here.
        assertTrue(cond.call());
    }

    /** Sends the system's phone-state broadcast and runs the receiver. */
    public static void phoneState(Context app, String state, String number) {
        Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        i.putExtra(TelephonyManager.EXTRA_STATE, state);
        // The number may be null; the broadcast then carries a null number extra.
        i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(i);
        // The receiver runs on the main looper, so idling it delivers the broadcast before this
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setStatic("com.raltara.receiver.PhoneStateReceiver", "lastState", TelephonyManager.CALL_STATE_IDLE);
        setStatic("com.torreza.torch.FlashlightManager$InstanceHolder", "instance", null);
        setStatic("com.raltara.util.FlashlightController", "instance", null);
        // A camera that has a flash and faces back gives the flashlight code a torch it can
        // switch.
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(cc).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cc).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", cc);
        // A null handler is passed; every reported change is appended to `torch`.
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String id, boolean on) {
                torch.add(on);
            }
        }, null);
        tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Incoming numbers are looked up in the fake provider; clearing its rows makes every
        // number unknown unless a test adds it.
        Robolectric.setupContentProvider(CallHelperTest.Contacts.class, ContactsContract.AUTHORITY);
        CallHelperTest.Contacts.ROWS.clear();
        RaltaRaApplication.setApplyingUriPath("http://127.0.0.1/files/video_009.mp4");
        // Video voice is off by default; enabledLedBlinksAndEndRestoresIt turns it on to check the
        // volume of 1.
        RaltaRaApplication.setUseVideoVoice(false);
        RecordingTelecom.ended = 0;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            // An exception while destroying one screen is ignored, so the remaining ones are still
            // destroyed.
            try { c.destroy(); } catch (RuntimeException ignored) { }
        }
    }

    private OverLayActivity ring(String number) {
        // The live call state is set as well as broadcast. closesWhenRingingStopsOrWasNotRinging
        // shows the overlay finishes when that state is not ringing.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, number);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OverLayActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<OverLayActivity> c = Robolectric.buildActivity(OverLayActivity.class, started);
        screens.add(c);
        return c.setup().get();
    }

    private static String text(OverLayActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static float volume(OverLayActivity a) throws Exception {
        // Two reflective reads: first the video view's private player, then that player's private
        // volume.
        return (Float) field(field(a.findViewById(R.id.video_view), "player"), "volume");
    }

    @Test
    public void ringingShowsCallerAndOffHookLeavesLedOn() throws Exception {
        File photo = new File(app.getCacheDir(), "ann.png");
        // Writes a real 4×4 PNG to the cache and registers its file URI as Ann's photo in the fake
        // contacts.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        CallHelperTest.Contacts.ROWS.put("5551234", new String[]{"Ann", "file://" + photo.getPath()});
        final OverLayActivity a = ring("5551234");
        assertFalse(a.isFinishing());
        assertEquals("5551234", text(a, R.id.overlay_caller_number));
        assertEquals("Ann", text(a, R.id.overlay_caller_name));
        // The avatar loads asynchronously, so the test waits until a bitmap drawable is set.
        await(() -> ((ImageView) a.findViewById(R.id.overlay_caller_avatar)).getDrawable() instanceof BitmapDrawable);
        // Volume 0 matches video voice being off. The flashlight stays stopped because the
        // "enable" preference was never set.
        assertEquals(0f, volume(a), 0f);
        assertTrue(FlashlightManager.getInstance(app).isStopped());
        a.findViewById(R.id.overlay_answer).performClick();
        assertTrue(shadowOf(a).isTaskMovedToBack());

        // Off-hook closes the overlay and leaves camera 0's torch on.
        phoneState(app, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void enabledLedBlinksAndEndRestoresIt() throws Exception {
        // Turning on the "enable" preference starts the flashlight when ringing begins, and video
        // voice raises the player volume to 1.
        CachePrefs.putBoolean(app, "enable", true);
        RaltaRaApplication.setUseVideoVoice(true);
        final OverLayActivity a = ring("777");
        assertEquals("Unknown contact", text(a, R.id.overlay_caller_name));
        assertEquals(1f, volume(a), 0f);
        assertFalse(FlashlightManager.getInstance(app).isStopped());
        // A blink means the torch was switched on and later off: a false recorded after the first
        // true.
        await(() -> torch.contains(true) && torch.lastIndexOf(false) > torch.indexOf(true));
        // Refusing sends the task to the back and asks telecom to end the call exactly once.
        a.findViewById(R.id.overlay_refuse).performClick();
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertEquals(1, RecordingTelecom.ended);

        // Idle finishes the overlay, stops the flashlight and turns the torch off. The app also
        // sends a broadcast with the recovery action.
        phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(a.isFinishing());
        assertTrue(FlashlightManager.getInstance(app).isStopped());
        await(() -> !shadowOf(cameras).getTorchMode("0"));
        boolean recovery = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            recovery |= "EasyFlashlight:recovery_light_mode".equals(i.getAction());
        }
        assertTrue(recovery);
    }

    @Test
    public void mainProcessKeepsItsPhoneReceiverAndACallOpensOneScreen() throws Exception {
        // Calls the application's private registration method reflectively, as the main process
        // would. Afterwards two PhoneStateReceiver instances are registered.
        Method register = RaltaRaApplication.class.getDeclaredMethod("registerPhoneStateReceiver");
        register.setAccessible(true);
        register.invoke(app);
        int registered = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            registered += w.broadcastReceiver instanceof PhoneStateReceiver ? 1 : 0;
        }
        assertEquals("the manifest's and the main process's own", 2, registered);
        // ring() takes the one started overlay; no second screen follows, so two receivers still
        // open a single screen.
        ring("777");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void closesWhenRingingStopsOrWasNotRinging() throws Exception {
        final OverLayActivity a = ring("777");
        // The call state changes with no broadcast, and the overlay still finishes on its own.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        await(a::isFinishing);

        Intent i = new Intent(app, OverLayActivity.class).putExtra("phoneNum", "777");
        ActivityController<OverLayActivity> c = Robolectric.buildActivity(OverLayActivity.class, i);
        screens.add(c);
        // An overlay created while the call state is idle finishes in create, before it is ever
        // shown.
        assertTrue(c.create().get().isFinishing());
    }
}
