/*
 * Drives the rating dialogs under Robolectric. RateDialogFragment and RateDialogFragment2 are
 * shown in a FragmentActivity and driven by star taps. RateDialog is shown through show() and
 * checked for what it writes to the "slideshow_rate" SharedPreferences. RateAgent and
 * RaltaRaRatePrefs counters are also called directly. Star images are compared by the drawable
 * resource each ImageView was created from, and idle() advances main-looper time so that delayed
 * star updates run before the asserts.
 */
package com.dorvatro.librate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RateLibraryTest {
    /**
     * The Robolectric application. It opens the preference files and is passed to the RateAgent
     * and RaltaRaRatePrefs static calls.
     */
    private Context app;
    /**
     * The same preference file that RateAgent reads and writes. Tests seed keys through it and
     * read back what the dialogs stored.
     */
    private SharedPreferences rate;
    /**
     * Counts onRateFlowEnd calls from dialogs built by show(). It adds up across several show()
     * calls in one test, so two finished flows give 2.
     */
    private int flowEnds;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        rate = app.getSharedPreferences("slideshow_rate", Context.MODE_PRIVATE);
        // Clears the captured log so the EventLogger check only sees entries written during the
        // current test.
        ShadowLog.clear();
    }

    private static void idle() {
        // Runs every main-looper task due within the next 600 ms of simulated time, including star
        // updates posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static int res(View root, int id) {
        // getCreatedFromResId returns the resource id the drawable was loaded from, so stars are
        // compared by resource rather than by pixels.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertStars(View root, int[] ids, int checked, int on, int off) {
        // Stars at indexes below checked must show on, the rest off. For example, checked = 2 with
        // five ids expects stars 1–2 on and 3–5 off; the message names the failing star 1-based.
        for (int i = 0; i < ids.length; i++) assertEquals("star " + (i + 1), i < checked ? on : off, res(root, ids[i]));
    }

    @Test
    public void fragmentStarsAndListener() {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit the dialog.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        RateDialogFragment fragment = new RateDialogFragment();
        // Records callbacks in order, so the final assert also checks that they fired in tap
        // order.
        fragment.setOnRateDialogFragmentClickListener(new RateDialogFragment.OnRateDialogListener() {
            public void onFeedback() { calls.add("feedback"); }
            public void onRateNow() { calls.add("rate"); }
            public void onClose() { calls.add("close"); }
        });
        fragment.show(host.getSupportFragmentManager(), "rate");
        // Commits show() now, so getView() below returns the inflated layout.
        host.getSupportFragmentManager().executePendingTransactions();
        View root = fragment.getView();
        int[] stars = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
        int on = R.drawable.rate_raltara_dialog_star_checked, off = R.drawable.rate_raltara_dialog_star_unchecked;
        root.findViewById(R.id.star5).performClick();
        idle();
        assertStars(root, stars, 5, on, off);
        // With all five stars set, only the rate-now button is visible and feedback is hidden.
        assertEquals(View.VISIBLE, root.findViewById(R.id.rate_now).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.feedback).getVisibility());
        // No idle follows this tap, so dropping to two stars redraws at once, and the buttons swap
        // to feedback.
        root.findViewById(R.id.star2).performClick();
        assertStars(root, stars, 2, on, off);
        assertEquals(View.GONE, root.findViewById(R.id.rate_now).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.feedback).getVisibility());
        root.findViewById(R.id.feedback).performClick();
        root.findViewById(R.id.rate_now).performClick();
        // Tapping feedback or rate-now only notifies the listener; the dialog is still showing
        // until close is tapped.
        assertTrue(fragment.getDialog().isShowing());
        root.findViewById(R.id.close).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals("[feedback, rate, close]", calls.toString());
        // After close and the pending transaction, the fragment is gone from the manager.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("rate"));
    }

    @Test
    public void fragment2LowerTapDropsEarlierPulses() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RateDialogFragment2 fragment = new RateDialogFragment2();
        fragment.show(host.getSupportFragmentManager(), "rate2");
        host.getSupportFragmentManager().executePendingTransactions();
        // Advances three seconds after showing, so tasks posted when the dialog appeared run
        // before any tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View root = fragment.getView();
        root.findViewById(R.id.star5).performClick();
        // The lower tap comes before idling, so the pulses queued by the five-star tap must not
        // light stars 2–5 afterwards.
        root.findViewById(R.id.star1).performClick();
        idle();
        int[] stars = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
        // This fragment uses its own pair of drawables: a twinkle image when on and a plain star
        // when off.
        assertStars(root, stars, 1, R.drawable.rate_df2_star_twinkle, R.drawable.rate_df2_star);
    }

    /** The caller's side: an activity shows the five-star dialog and hears when its flow ends. */
    private RateDialog show() {
        // Each call builds a fresh caller activity, so a second show() in the same test gets its
        // own host.
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // An anonymous subclass that only counts onRateFlowEnd, giving tests a way to see when a
        // flow finishes.
        RateDialog dialog = new RateDialog(caller) {
            @Override
            public void onRateFlowEnd() {
                flowEnds++;
            }
        };
        dialog.show();
        return dialog;
    }

    @Test
    public void dialogCloseCountsAndStoresEnterCount() {
        // Counts are stored as strings, so the enter count is seeded as "3".
        rate.edit().putString(RateAgent.KEY_ENTER_COUNT, "3").commit();
        RateDialog dialog = show();
        dialog.findViewById(R.id.iv_rate_close).performClick();
        assertFalse(dialog.isShowing());
        // Closing raises the close count from absent to "1" and copies the enter count "3" into
        // the last-feedback count.
        assertEquals("1", rate.getString(RateAgent.KEY_CLOSE_COUNT, null));
        assertEquals("3", rate.getString(RateAgent.KEY_LAST_FEEDBACK_COUNT, null));
        assertEquals(1, flowEnds);
    }

    @Test
    public void dialogFeedbackAndStoreRatingDismissAndLog() {
        RateDialog dialog = show();
        // Star 1 then feedback dismisses this dialog and leaves a newer dialog showing.
        dialog.findViewById(R.id.iv_star_1).performClick();
        dialog.findViewById(R.id.iv_feedback).performClick();
        assertFalse(dialog.isShowing());
        assertTrue("feedback dialog", ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", rate.getString(RateAgent.KEY_CLOSE_COUNT, null));
        // With no enter count stored, nothing is written to the last-feedback key.
        assertNull("enter count 0 stores nothing", rate.getString(RateAgent.KEY_LAST_FEEDBACK_COUNT, null));
        dialog = show();
        // The second flow uses five stars and the rate button; both finished flows make flowEnds
        // 2.
        dialog.findViewById(R.id.iv_star_5).performClick();
        dialog.findViewById(R.id.iv_rate).performClick();
        assertFalse(dialog.isShowing());
        assertTrue("store dialog", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, flowEnds);
        // All EventLogger entries are joined into one string, and both key = value events must
        // appear in it.
        String logs = ShadowLog.getLogsForTag("EventLogger").toString();
        assertTrue(logs, logs.contains("slideshow_rate_feedback = true") && logs.contains("slideshow_rate_rate = true"));
    }

    @Test
    public void dialogStarsHideRateOrFeedbackAfterJustFeedback() {
        RateDialog dialog = show();
        int[] stars = {R.id.iv_star_1, R.id.iv_star_2, R.id.iv_star_3, R.id.iv_star_4, R.id.iv_star_5};
        int on = R.drawable.rate_dialog_star_checked, off = R.drawable.rate_dialog_star_unchecked;
        // The window's decor view holds the dialog layout, so assertStars can look stars up
        // through it.
        View root = dialog.getWindow().getDecorView();
        dialog.findViewById(R.id.iv_star_5).performClick();
        idle();
        assertStars(root, stars, 5, on, off);
        dialog.findViewById(R.id.iv_star_3).performClick();
        assertStars(root, stars, 3, on, off);
        // a lower tap before the earlier pulses ran leaves the stars above it plain
        dialog.findViewById(R.id.iv_star_5).performClick();
        dialog.findViewById(R.id.iv_star_3).performClick();
        idle();
        assertStars(root, stars, 3, on, off);
        // At three stars with no just-feedback flag, the rate row, the feedback row and the
        // suggestions title are all visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iy_rate).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iy_feedback).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_title_suggestions).getVisibility());
        // Once the just-feedback flag is "1", two stars hide the rate row, and five stars show it
        // but hide feedback and show the thanks title.
        rate.edit().putString(RateAgent.KEY_JUST_FEEDBACK, "1").commit();
        dialog.findViewById(R.id.iv_star_2).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.iy_rate).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iy_feedback).getVisibility());
        dialog.findViewById(R.id.iv_star_5).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iy_rate).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iy_feedback).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_title_thanks).getVisibility());
    }

    @Test
    public void dialogCancelResetsRateCount() {
        // This key is a literal rather than a RateAgent constant; cancelling should reset it from
        // "4" to "0".
        rate.edit().putString("slideshow_rate_count", "4").commit();
        RateDialog dialog = show();
        // Leaving with the back key does not count as a close and does not end the flow.
        dialog.onBackPressed();
        idle();
        assertEquals("0", rate.getString("slideshow_rate_count", null));
        assertEquals(0, flowEnds);
        assertNull(rate.getString(RateAgent.KEY_CLOSE_COUNT, null));
    }

    @Test
    public void counters() {
        // A missing value, a non-numeric "x" and an empty string all read as 0.
        assertEquals(0, RateAgent.getEnterCount(app));
        assertEquals(0, RateAgent.getJustFeedbackCount(app));
        rate.edit().putString(RateAgent.KEY_ENTER_COUNT, "x").putString(RateAgent.KEY_JUST_FEEDBACK, "").commit();
        assertEquals(0, RateAgent.getEnterCount(app));
        assertEquals(0, RateAgent.getJustFeedbackCount(app));
        rate.edit().putString(RateAgent.KEY_ENTER_COUNT, "7").putString(RateAgent.KEY_CLOSE_COUNT, "bad").commit();
        assertEquals(7, RateAgent.getEnterCount(app));
        // The stored "bad" is treated as 0, so two increments give "2".
        RateAgent.incrementCloseCount(app);
        RateAgent.incrementCloseCount(app);
        assertEquals("2", rate.getString(RateAgent.KEY_CLOSE_COUNT, null));

        // RaltaRaRatePrefs uses its own file and stores ints and a boolean instead of strings.
        SharedPreferences prefs = app.getSharedPreferences(RaltaRaRatePrefs.NAME, Context.MODE_PRIVATE);
        RaltaRaRatePrefs.recordEnter(app);
        RaltaRaRatePrefs.recordEnter(app);
        RaltaRaRatePrefs.recordUse(app);
        RaltaRaRatePrefs.setCanUse(app, false);
        // The defaults -1 and true differ from the expected values, so a key that was never
        // written fails.
        assertEquals(2, prefs.getInt(RaltaRaRatePrefs.ENTER_TIME, -1));
        assertEquals(1, prefs.getInt(RaltaRaRatePrefs.USE_TIME, -1));
        assertFalse(prefs.getBoolean(RaltaRaRatePrefs.CAN_USE, true));
    }
}
