/*
 * Checks the timing of AdLoadActivity, the loading screen that the home screen's ad button opens.
 * The trigger_interst config entry, written through AdConfigHelper before each screen is built,
 * picks the case. With rate 100 the screen starts LucencyFBActivity at 2 s and finishes with it;
 * with rate 0 it ends on its own at 5 s; with an empty entry it starts nothing and lets back close
 * it after 2 s. Time advances only by idling the main looper to exact uptimes, so each assertion
 * sits just before a deadline or at it.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.calvofen.phone.ringtone.call.flash.led.screen.Main2Activity;
import com.calvofen.phone.ringtone.call.flash.led.screen.R;
import com.calvofen.phone.ringtone.call.flash.led.screen.config.AdConfigHelper;
import com.raltara.ui.activity.LucencyFBActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdLoadActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void adButtonOpensLoadingThatShowsTheInterstitialAt2sAndClosesWithIt() {
        trigger("100");
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        home.findViewById(R.id.ad_layout).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(AdLoadActivity.class.getName(), open.getComponent().getClassName());
        shadowOf(app).clearNextStartedActivities();

        // t0 and t1 bracket the screen's setup, since its timer may start anywhere in between;
        // checks just before a deadline use t0 and checks at it use t1, so both hold wherever the
        // timer started.
        long t0 = SystemClock.uptimeMillis();
        Activity act = Robolectric.buildActivity(AdLoadActivity.class, open).setup().get();
        long t1 = SystemClock.uptimeMillis();
        idleUntil(t0 + 1000);
        // Back is pressed at 1 s, before the ad shows, and the screen must still be open at 1999
        // ms.
        back(act);
        idleUntil(t0 + 1999);
        assertFalse(act.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        idleUntil(t1 + 2000);
        assertEquals(LucencyFBActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Exactly one activity was started at the 2 s mark.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue("closing the ad ends the screen", act.isFinishing());
    }

    @Test
    public void withoutAnAdTheScreenEndsAt5sOrOnBackAfter2s() {
        trigger("0");
        long t0 = SystemClock.uptimeMillis();
        Activity act = Robolectric.buildActivity(AdLoadActivity.class).setup().get();
        long t1 = SystemClock.uptimeMillis();
        idleUntil(t0 + 4999);
        assertFalse(act.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        idleUntil(t1 + 5000);
        assertTrue(act.isFinishing());

        // An empty config value, so the next screen has no ad settings at all.
        AdConfigHelper.getInstance().putValue(app, "trigger_interst", "");
        Activity noConfig = Robolectric.buildActivity(AdLoadActivity.class).setup().get();
        // After 2 s with no ad config nothing has started, and back now closes the screen.
        idle(2000);
        assertNull(shadowOf(app).getNextStartedActivity());
        back(noConfig);
        assertTrue(noConfig.isFinishing());
    }

    /**
     * Writes the config JSON with the given rate string and unit id "unit-1"; for example, "100"
     * yields {"rate":"100","trigger_id":"unit-1"}.
     */
    private void trigger(String rate) {
        AdConfigHelper.getInstance().putValue(app, "trigger_interst",
                "{\"rate\":\"" + rate + "\",\"trigger_id\":\"unit-1\"}");
    }

    private static void back(Activity act) {
        // Only a down event is sent, and the assertions rely on that being enough for the screen
        // to react.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Idles up to an absolute uptime rather than for a span; if that time has already passed, the
     * span clamps to 0 and only tasks already due run.
     */
    private static void idleUntil(long uptime) {
        idle(Math.max(0, uptime - SystemClock.uptimeMillis()));
    }
}
