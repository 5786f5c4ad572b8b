package com.torreza.torch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test rig (not a test): camera "0" at the back with a flash, a log of torch switches ("ms on/off"
 * since mark), FlashlightManager's thread paused and stepped with the clock, and fresh statics of
 * the flashlight classes (FlashlightManager, FlashLightFragment.lightOn, FlashlightController).
 */
public final class TorchRig extends CameraManager.TorchCallback {
    public final CameraManager cameraManager;
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private long start;

    public TorchRig(Context context) throws Exception {
        tearDown();
        ReflectionHelpers.setStaticField(Class.forName("com.torreza.ui.FlashLightFragment"), "lightOn", false);
        ReflectionHelpers.setStaticField(Class.forName("com.raltara.util.FlashlightController"), "instance", null);
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", camera(true, CameraCharacteristics.LENS_FACING_BACK));
        cameraManager.setTorchMode("0", false);
        cameraManager.registerTorchCallback(this, null);
        mark();
    }

    public static CameraCharacteristics camera(boolean flash, int facing) {
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(chars).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(chars).set(CameraCharacteristics.LENS_FACING, facing);
        return chars;
    }

    @Override
    public void onTorchModeChanged(String cameraId, boolean enabled) {
        log.add((SystemClock.uptimeMillis() - start) + (enabled ? " on" : " off"));
    }

    public void mark() {
        log.clear();
        start = SystemClock.uptimeMillis();
    }

    public boolean torch() {
        return shadowOf(cameraManager).getTorchMode("0");
    }

    /** Pauses the blink thread of the current FlashlightManager, so it runs only inside run(). */
    public void hold() {
        shadowOf(blinkLooper()).pause();
    }

    /** Runs the main looper and the blink thread for ms, one millisecond at a time. */
    public String run(long ms) {
        for (long i = 0; i <= ms; i++) {
            if (i > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            if (blinkLooper() != null) shadowOf(blinkLooper()).idle();
        }
        return log.toString();
    }

    private static Looper blinkLooper() {
        Object manager = ReflectionHelpers.getStaticField(holder(), "instance");
        return manager == null ? null : ((Handler) ReflectionHelpers.getField(manager, "handler")).getLooper();
    }

    /** The log as steps between switches, e.g. "off +500 on +100 off". */
    public String rhythm() {
        StringBuilder out = new StringBuilder();
        long last = -1;
        for (String entry : log.toArray(new String[0])) {
            String[] parts = entry.split(" ");
            long t = Long.parseLong(parts[0]);
            out.append(last < 0 ? "" : " +" + (t - last) + " ").append(parts[1]);
            last = t;
        }
        return out.toString();
    }

    /** Stops what a test left blinking, so no step reaches the next test's camera; destroy clears the instance. */
    public void tearDown() {
        Object manager = ReflectionHelpers.getStaticField(holder(), "instance");
        if (manager != null) ((FlashlightManager) manager).destroy();
    }

    private static Class<?> holder() {
        try {
            return Class.forName("com.torreza.torch.FlashlightManager$InstanceHolder");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
