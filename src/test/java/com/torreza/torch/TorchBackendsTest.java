/*
 * Tests the torch back ends one by one. TorchController switches the camera2 torch, CameraHelper
 * chooses a flash camera, and LegacyTorch uses Camera flash modes and reconnects after errors.
 * FlashlightController switches and blinks through FlashlightManager. A shared listener turns
 * every torch callback into a string in heard, so each test compares the whole sequence of events.
 */
package com.torreza.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Handler;
import android.os.Looper;

import com.raltara.util.FlashlightController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TorchBackendsTest {
    private Application app;
    private TorchRig rig;
    private final List<String> heard = new ArrayList<>();
    /**
     * Overrides only the four switch callbacks. Each failure is recorded with its code.
     */
    private final Torch.TorchListener listener = new NoOpTorchListener() {
        @Override public void onTurnedOn() { heard.add("on"); }
        @Override public void onTurnedOff() { heard.add("off"); }
        @Override public void onTurnOnFailed(int code) { heard.add("on failed " + code); }
        @Override public void onTurnOffFailed(int code) { heard.add("off failed " + code); }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        rig = new TorchRig(app);
    }

    @After
    public void tearDown() {
        rig.tearDown();
    }

    @Test
    public void torchControllerSwitchesTheCamera2TorchAndFailsARepeat() throws Exception {
        TorchController torch = new TorchController(rig.cameraManager, "0", new Handler(Looper.getMainLooper()));
        torch.setListener(listener);
        assertTrue(torch.turnOn());
        assertTrue(rig.torch());
        // A second turnOn while the torch is on returns false and reports "on failed -1".
        assertFalse(torch.turnOn());
        assertTrue(torch.turnOff());
        assertFalse(rig.torch());
        // The torch is switched on outside the controller. The controller follows the camera's
        // callback, so the turnOff below succeeds and reports "off".
        rig.cameraManager.setTorchMode("0", true); // switched on elsewhere: the callback keeps step
        assertTrue(torch.turnOff());
        assertEquals("[on, on failed -1, off, off]", heard.toString());

        // After release, turnOn fails without any callback, so heard keeps its 4 entries.
        torch.release();
        assertFalse(torch.turnOn());
        assertFalse(rig.torch());
        assertEquals(4, heard.size());
        // Without a camera id or handler, turnOn returns false.
        assertFalse(new TorchController(rig.cameraManager, null, null).turnOn());
    }

    @Test
    public void cameraHelperPicksTheFirstBackCameraWithAFlash() {
        // Removes the rig's camera 0 so only the cameras added here are candidates.
        shadowOf(rig.cameraManager).removeCamera("0");
        shadowOf(rig.cameraManager).addCamera("1", TorchRig.camera(true, CameraCharacteristics.LENS_FACING_FRONT));
        shadowOf(rig.cameraManager).addCamera("2", TorchRig.camera(false, CameraCharacteristics.LENS_FACING_BACK));
        // A front camera with a flash and a back camera without one both fail the search.
        assertNull(CameraHelper.findFlashCameraId(rig.cameraManager));
        shadowOf(rig.cameraManager).addCamera("3", TorchRig.camera(true, CameraCharacteristics.LENS_FACING_BACK));
        assertEquals("3", CameraHelper.findFlashCameraId(rig.cameraManager));
        assertNull(CameraHelper.findFlashCameraId(null));
    }

    @Test
    public void legacyTorchPrefersTorchModeThenFlashModeAndFailsWithoutEither() {
        // Each row is a set of supported flash modes. The expected mode after turnOn is "torch"
        // when supported, else "on". With neither, the mode stays "off" and onTurnOnFailed(-1)
        // fires.
        String[][] modes = {{"auto", "on", "torch", "off"}, {"auto", "on", "off"}, {"auto", "off"}};
        String[] expected = {"torch", "on", "off"};
        for (int i = 0; i < modes.length; i++) {
            Camera.Parameters params = legacyParameters(modes[i]);
            heard.clear();
            LegacyTorch torch = new LegacyTorch();
            torch.setListener(listener);
            assertEquals(i < 2, torch.turnOn());
            assertEquals(expected[i], params.getFlashMode());
            // turnOff returns true even when turnOn failed.
            assertTrue(torch.turnOff());
            assertEquals("off", params.getFlashMode());
            assertEquals(i < 2 ? "[on, off]" : "[on failed -1]", heard.toString());
            torch.release();
        }
    }

    @Test
    public void legacyTorchReconnectsOnlyForRecoverableErrors() {
        Camera.Parameters params = legacyParameters("torch", "off");
        // The test treats only CAMERA_ERROR_DISABLED as unrecoverable.
        int[] codes = {Camera.CAMERA_ERROR_UNKNOWN, Camera.CAMERA_ERROR_EVICTED, Camera.CAMERA_ERROR_SERVER_DIED,
                Camera.CAMERA_ERROR_DISABLED};
        for (int code : codes) {
            LegacyTorch torch = new LegacyTorch();
            // The torch's own Camera handle, read by reflection.
            Camera camera = ReflectionHelpers.getField(torch, "camera");
            // the camera service reports the error through the callback the torch registered
            ((Camera.ErrorCallback) ReflectionHelpers.getField(camera, "mErrorCallback")).onError(code, camera);
            // After an error, turnOn fails until reconnect.
            assertFalse(torch.turnOn());
            torch.reconnect();
            boolean recoverable = code != Camera.CAMERA_ERROR_DISABLED;
            assertEquals("error " + code, recoverable, torch.turnOn());
            // For recoverable errors, reconnect releases the old handle and opens a new one. After
            // DISABLED, the old handle is kept and turnOn stays false.
            assertEquals("old handle let go", recoverable, shadowOf(camera).isReleased());
            assertEquals(recoverable ? "torch" : "off", params.getFlashMode());
            torch.turnOff();
            torch.release();
        }
    }

    @Test
    public void flashlightControllerSwitchesBlinksAndRestores() {
        FlashlightController controller = FlashlightController.getInstance(app);
        // Creates the manager that the controller drives, so that rig.hold can find and pause its
        // blink thread.
        FlashlightManager.getInstance(app);
        rig.hold();
        controller.turnOn();
        assertTrue(rig.torch());
        controller.turnOff();
        assertFalse(rig.torch());

        rig.mark();
        controller.startBlinking();
        // The default interval: off 100 ms after each on, then on again 200 ms later.
        assertEquals("[0 on, 100 off, 300 on, 400 off]", rig.run(450));
        // restoreMode ends the blinking with the torch off. Its last broadcast carries the
        // recovery action checked below.
        controller.restoreMode();
        rig.mark();
        assertEquals("[]", rig.run(1000));
        assertFalse(rig.torch());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("EasyFlashlight:recovery_light_mode", sent.get(sent.size() - 1).getAction());
    }

    /**
     * Sets the supported modes on this Parameters object and resets the flash to "off". The tests
     * read it after each switch to see the mode the torch chose.
     */
    private static Camera.Parameters legacyParameters(String... modes) {
        Camera camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        shadowOf(params).setSupportedFlashModes(modes);
        params.setFlashMode("off");
        camera.release();
        return params;
    }
}
