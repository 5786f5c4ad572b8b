/*
 * Tests FlashlightManager's blink timings, stopping and destruction against TorchRig's log of
 * torch switches, written as "ms on/off" counted from the last mark. setUp builds the rig first,
 * which resets the singletons and adds camera 0. It then gets the manager and pauses its blink
 * thread, so timed steps happen only inside rig.run.
 */
package com.torreza.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashlightManagerTest {
    private Context app;
    private TorchRig rig;
    private FlashlightManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        rig = new TorchRig(app);
        manager = FlashlightManager.getInstance(app);
        // hold looks up the current manager's blink thread, so it must follow getInstance.
        rig.hold();
    }

    @After
    public void tearDown() {
        rig.tearDown();
    }

    @Test
    public void blinkLoopIsHundredMsOnThenTheInterval() {
        manager.setInterval(300).startBlinking();
        // With interval 300, each cycle is on at t, off at t + 100, and on again 300 ms after the
        // off. This gives a 400 ms period: 0, 400, 800.
        assertEquals("[0 on, 100 off, 400 on, 500 off, 800 on, 900 off]", rig.run(999));
        assertFalse(manager.isStopped());
    }

    @Test
    public void fastSosSlowChainTimings() {
        manager.startFastBlinker();
        // The chain starts at 200 ms. Three fast flashes follow, 80 on and 200 off (280 - 200, 480
        // - 280). Then come three of 400 on and 500 off, then three more 80 ms flashes, and a last
        // on 3500 ms after 4680.
        assertEquals("[200 on, 280 off, 480 on, 560 off, 760 on, 840 off,"
                + " 1340 on, 1740 off, 2240 on, 2640 off, 3140 on, 3540 off,"
                + " 4040 on, 4120 off, 4320 on, 4400 off, 4600 on, 4680 off, 8180 on]", rig.run(8200));
    }

    @Test
    public void stopBlinkingEndsEveryChain() {
        // stopped inside the fast, SOS and slow stages of the chain, and inside the blink loop
        long[] stopAt = {300, 1500, 4200};
        for (long t : stopAt) {
            // Each round resets the torch and the log so the count below covers only this round.
            manager.turnOff();
            rig.mark();
            manager.startFastBlinker();
            rig.run(t);
            manager.stopBlinking();
            int seen = rig.log.size();
            rig.run(9000);
            // Stopping must end every pending step: the log does not grow over the next 9 s.
            assertEquals("stopped at " + t, seen, rig.log.size());
            assertTrue(manager.isStopped());
        }
        manager.setInterval(200).startBlinking();
        rig.run(50);
        manager.stopBlinking();
        rig.mark();
        assertEquals("[]", rig.run(2000));
        // Stopped 50 ms in, during the first 100 ms on phase, so the torch stays on.
        assertTrue("the light is left as it was", rig.torch());
    }

    @Test
    public void destroyMakesANewManagerNextTime() throws Exception {
        manager.setInterval(100).startBlinking();
        rig.run(50);
        // The blink thread is the thread behind the manager's private handler, read by reflection.
        Thread blinkThread = ((Handler) ReflectionHelpers.getField(manager, "handler")).getLooper().getThread();
        manager.destroy();
        blinkThread.join(2000);
        assertFalse("the blink thread ends", blinkThread.isAlive());
        assertFalse(rig.torch());
        rig.mark();
        assertEquals("[]", rig.run(1000));
        manager.turnOn();
        // A destroyed manager no longer drives the camera.
        assertFalse("the old torch is released", rig.torch());

        FlashlightManager next = FlashlightManager.getInstance(app);
        // The new manager has its own blink thread, which must be paused like the first.
        rig.hold();
        assertNotSame(manager, next);
        next.turnOn();
        assertTrue(rig.torch());
    }
}
