/*
 * Robolectric tests of the after-call screen. They feed the app's phone-state receiver simulated
 * RINGING, OFFHOOK and IDLE broadcasts, take the CallBackContainerActivity intent it starts, and
 * open that screen with fixed times to check its labels and close actions. The gift tests fill
 * ThemeManager's outside-theme list and check which description appears and which rotation index
 * is saved in CachePrefs. setUp resets the receiver's static last state and the ThemeManager
 * singleton so each test starts with no call in progress. The phoneState and setStatic helpers
 * come from IncomingCallTest.
 */
package com.raltara.ui.fragment;

import static com.raltara.ui.fragment.IncomingCallTest.phoneState;
import static com.raltara.ui.fragment.IncomingCallTest.setStatic;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltara.R;
import com.raltara.app.RaltaRaApplication;
import com.raltara.model.MaterialItem;
import com.raltara.theme.ThemeManager;
import com.raltara.ui.activity.CallBackContainerActivity;
import com.raltara.ui.activity.InAppLaunchActivity;
import com.raltara.util.CachePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AfterCallTest.NoNativeGif.class)
public class AfterCallTest {
    /** The GIF library's decoder is native for Android ABIs only: take its own non-GIF fallback. */
    @Implements(className = "pl.droidsonroids.gif.GifViewUtils")
    public static class NoNativeGif {
        @Implementation
        protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
            return false;
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Without this reset, a state left over from an earlier test would be the "previous"
        // state, and the first broadcast here would be read as a different transition.
        setStatic("com.raltara.receiver.PhoneStateReceiver", "lastState", TelephonyManager.CALL_STATE_IDLE);
        // With the singleton cleared, the next getInstance call cannot return an earlier test's
        // instance, along with the outside themes added to it.
        setStatic("com.raltara.theme.ThemeManager", "instance", null);
    }

    /** The after-call screen's intent the idle broadcast started. */
    private Intent afterCall() {
        Intent i;
        // Skips any other started screen, such as the ringing overlay, until the after-call one
        // turns up. If none was started, getNextStartedActivity returns null and getComponent
        // throws, which fails the test.
        do {
            i = shadowOf(app).getNextStartedActivity();
        } while (!CallBackContainerActivity.class.getName().equals(i.getComponent().getClassName()));
        return i;
    }

    /** That time today, local time. */
    private static long today(int hour, int minute) {
        // Only the hour and minute are set, so seconds and milliseconds keep the current values.
        // The minute-level time text checked below ignores them: today(15, 5) shows as "3:05 PM".
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    private Activity open(Intent i) {
        Activity a = Robolectric.buildActivity(CallBackContainerActivity.class, i).setup().get();
        // setup() runs create, start and resume. Idling the main looper then runs any work those
        // steps posted, before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void acceptedCallShowsTalkTimeAndCloses() {
        // Ringing with a number, then off-hook, then idle is an answered incoming call. The
        // receiver puts first-ring, answer and end timestamps in the after-call intent.
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        phoneState(app, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null);
        Intent i = afterCall();
        assertTrue(i.getBooleanExtra("isIncomingCall", false) && i.getBooleanExtra("isAcceptCall", false));
        assertTrue(i.getLongExtra("mFirstCallTime", 0) <= i.getLongExtra("mAnswerCallTime", 0));
        assertTrue(i.getLongExtra("mAnswerCallTime", 0) <= i.getLongExtra("mEndCallTime", 0));
        long t = today(15, 5);
        // The real timestamps are replaced with fixed ones so the text is predictable. End minus
        // answer is 65400 ms, which shows as "65 seconds" with the 400 ms dropped, and 15:05 shows
        // as "3:05 PM".
        Activity a = open(i.putExtra("mAnswerCallTime", t).putExtra("mEndCallTime", t + 65400));
        assertEquals("Accepted call", text(a, R.id.state));
        assertEquals("5551234", text(a, R.id.number));
        assertEquals("3:05 PM,Calling 65 seconds", text(a, R.id.detail));
        a.findViewById(R.id.close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void missedAndOutgoingCalls() {
        // The number arrives only on the second RINGING broadcast, yet the after-call intent
        // carries it, so a later RINGING can fill in the number.
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, null);
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals("5551234", i.getStringExtra("phoneNum"));
        // The ringing started exactly two screens, the overlay and the after-call screen. The
        // repeated RINGING did not open a second overlay.
        assertEquals(OverLayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Incoming but never accepted is the case shown as "Missed call".
        assertTrue(i.getBooleanExtra("isIncomingCall", false) && !i.getBooleanExtra("isAcceptCall", true));
        long t = today(12, 30);
        // For a missed call, the duration is end minus first ring: 7000 ms gives "Ring 7 seconds".
        Activity missed = open(i.putExtra("mFirstCallTime", t).putExtra("mEndCallTime", t + 7000));
        assertEquals("Missed call", text(missed, R.id.state));
        assertEquals("12:30 PM,Ring 7 seconds", text(missed, R.id.detail));

        // The outgoing-call broadcast supplies the dialled number. Off-hook then idle with no
        // RINGING before it is then treated as an outgoing call.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "600"));
        phoneState(app, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null);
        Activity out = open(afterCall());
        assertEquals("Outgoing call", text(out, R.id.state));
        assertEquals("600", text(out, R.id.number));
        assertEquals(View.GONE, out.findViewById(R.id.detail).getVisibility());
    }

    @Test
    public void callButtonAndHomeKeyFinish() {
        Activity a = open(new Intent(app, CallBackContainerActivity.class));
        a.findViewById(R.id.button).performClick();
        // The button starts a CALL_BUTTON intent and closes the screen in the same click.
        assertEquals("android.intent.action.CALL_BUTTON", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(a.isFinishing());

        Activity b = open(new Intent(app, CallBackContainerActivity.class));
        Intent close = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The same Intent object is sent twice. The second putExtra overwrites "reason", and only
        // "homekey" finishes the screen.
        app.sendBroadcast(close.putExtra("reason", "recentapps"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(b.isFinishing());
        app.sendBroadcast(close.putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.isFinishing());
    }

    /**
     * Opens a bare after-call screen, then checks the gift text and the rotation index saved in
     * CachePrefs. The default of -1 means nothing was stored.
     */
    private Activity gift(String expectedDesc, int expectedStored) {
        Activity a = open(new Intent(app, CallBackContainerActivity.class));
        assertEquals(expectedDesc, text(a, R.id.tv_callback_gift_desc));
        assertEquals(expectedStored, CachePrefs.getInt(app, ThemeManager.diversionPositionKey, -1));
        return a;
    }

    @Test
    public void giftRotatesOverOutsideThemes() {
        // Theme B has an empty description, so the screen falls back to the standard text for it.
        String[][] themes = {{"A", "Try A"}, {"B", ""}, {"C", "Try C"}};
        for (String[] t : themes) {
            MaterialItem item = new MaterialItem();
            item.setItem_name(t[0]);
            item.setDesc(t[1]);
            item.setVideo_url("http://127.0.0.1/files/" + t[0] + ".mp4");
            item.setIs_outside(1);
            ThemeManager.getInstance(app).getOutsideThemes().add(item);
        }
        // Marks C as the theme being applied, by matching its video URL.
        RaltaRaApplication.setApplyingUriPath("http://127.0.0.1/files/C.mp4");
        String standard = app.getString(R.string.callback_trigger_desc);

        // The rotation runs through indexes 0, 1, 2 and then wraps back to 0 on the fourth
        // opening. Clicking A's gift opens InAppLaunchActivity with A's name and finishes the
        // screen.
        Activity a = gift("Try A", 0);
        a.findViewById(R.id.gift_content).performClick();
        Intent jump = shadowOf(app).getNextStartedActivity();
        assertEquals(InAppLaunchActivity.class.getName(), jump.getComponent().getClassName());
        assertEquals("A", jump.getStringExtra("position_diversion_jump_name"));
        assertTrue(a.isFinishing());

        gift(standard, 1);
        Activity applied = gift(standard, 2);
        // At index 2 the theme is C, the one already being applied. Its click starts the named
        // launcher activity instead of InAppLaunchActivity.
        applied.findViewById(R.id.gift_content).performClick();
        assertEquals("com.calvofen.phone.ringtone.call.flash.led.screen.LauncherActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        gift("Try A", 0);
    }
}
