/*
 * Runs the app's startup path end to end and prints what it reaches instead of asserting. It
 * starts a local HTTP server on a free port and points the remote.config.url property at it, then
 * builds LauncherActivity and pumps the main looper past the splash delay. If the launcher started
 * another screen, it builds that screen from the same intent and pumps again. It then finds the
 * first RecyclerView and prints as many theme names as the grid's adapter reports.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.raltara.model.MaterialItem;
import com.raltara.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import standin.StandInServer;

/**
 * The start (not a test; surefire leaves it out unless named): plays the host's part. Starts the
 * stand-in server, starts LauncherActivity, lets the splash's 2 s pass, then prints the screen that
 * opened and the theme names its grid shows.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port; the port actually bound is read back from the
        // server's address.
        int port = StandInServer.start(0).getAddress().getPort();
        System.setProperty("remote.config.url", "http://127.0.0.1:" + port + "/config");
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Forty rounds of 100 ms on the looper clock cover 4 s of scheduled work, twice the 2 s
        // splash; each 50 ms real sleep gives background threads time to post their results back.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("Launcher finished: " + launcher.isFinishing() + ", opened: "
                + (next == null ? "nothing" : next.getComponent().getClassName()));
        // With no next screen there is nothing more to print.
        if (next == null) return;
        Activity home = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        RecyclerView grid = findGrid(home.getWindow().getDecorView());
        // Names come from ThemeManager's list, not from the grid's views, so the loop stops at the
        // smaller of the adapter count and the list size; with an adapter count of 5 and 3 themes,
        // 3 names print.
        List<MaterialItem> themes = ThemeManager.getInstance(home).getThemes();
        int shown = grid == null ? 0 : grid.getAdapter().getItemCount();
        System.out.println("Home screen " + home.getClass().getSimpleName() + " shows " + shown + " themes:");
        for (int i = 0; i < shown && i < themes.size(); i++) {
            System.out.println("  " + themes.get(i).getItem_name());
        }
    }

    /**
     * Depth-first search of the view tree that returns the first RecyclerView met, checking a view
     * before its children and children in index order; null if the tree holds none.
     */
    private static RecyclerView findGrid(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
