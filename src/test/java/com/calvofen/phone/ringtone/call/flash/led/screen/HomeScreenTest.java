/*
 * Robolectric tests of the theme grid in Main2Activity, with themes served by a local HTTP server.
 * setUp clears PrefsHelper.preferences and, by reflection, the ThemeManager singleton, points
 * CALL_SERVER_IP at the server, copies the bundled theme assets and waits until the live theme
 * list holds six items. Tests mark a theme as downloaded by creating an empty file at its local
 * path and choose the applied theme through RaltaRaApplication.setApplyingUriPath before building
 * the screen with startHome().
 */
package com.calvofen.phone.ringtone.call.flash.led.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvofen.phone.ringtone.call.flash.led.screen.config.AdConfigHelper;
import com.dorvatro.librate.RaltaRaRatePrefs;
import com.google.android.exoplayer2.ui.PlayerView;
import com.raltara.app.RaltaRaApplication;
import com.raltara.model.MaterialItem;
import com.raltara.theme.ThemeManager;
import com.raltara.ui.activity.LucencyFBActivity;
import com.raltara.ui.activity.ThemePreviewActivity;
import com.raltara.util.AssetCopier;
import com.raltara.util.CachePaths;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The home grid. A tall screen lays out all six cells. Resets PrefsHelper.preferences and ThemeManager.instance. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1600dp")
public class HomeScreenTest {
    private HttpServer server;
    private Application app;
    /**
     * The same list object ThemeManager fills and the grid shows; tests read it while it is still
     * loading and shrink it directly before notifying the adapter.
     */
    private List<MaterialItem> themes;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        PrefsHelper.preferences = null;
        // The singleton is cleared by reflection so each test gets a ThemeManager built against
        // this test's preferences and server.
        Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back below to build the server
        // address.
        server = StandInServer.start(0);
        PrefsHelper.saveString(app, "CALL_SERVER_IP", "http://127.0.0.1:" + server.getAddress().getPort());
        AssetCopier.copyAssets("theme", CachePaths.themeDir);
        // The list reference is taken before loading starts; waitFor then polls its size, for up
        // to 400 rounds, until all six themes have arrived.
        themes = ThemeManager.getInstance(app).getThemes();
        ThemeManager.getInstance(app).loadDefaultThemes();
        LauncherActivityTest.waitFor(() -> themes.size() == 6);
        assertEquals(6, themes.size());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void gridShowsThemesWithThumbnailsAndMarks() throws Exception {
        // Theme 2 is downloaded and applied, theme 3 is only downloaded; only the applied and
        // downloaded cell should show the in-use mark and a video.
        MaterialItem ocean = themes.get(2);
        download(ocean);
        download(themes.get(3));
        RaltaRaApplication.setApplyingUriPath(ocean.getVideo_url());
        final RecyclerView grid = startHome();
        assertEquals(6, grid.getAdapter().getItemCount());
        // Thumbnails load asynchronously, so this waits until every cell's background has become a
        // bitmap.
        LauncherActivityTest.waitFor(() -> {
            for (int i = 0; i < 6; i++) {
                if (!(cell(grid, i).getBackground() instanceof BitmapDrawable)) return false;
            }
            return true;
        });
        // The player is read from PlayerView's private field so the test can tell which cells
        // actually received one.
        Field player = PlayerView.class.getDeclaredField("player");
        player.setAccessible(true);
        // Expected "hot" and "voice" marks per position, 1 meaning visible, matching the six
        // themes loaded in setUp.
        int[] hot = {0, 0, 0, 0, 1, 0};
        int[] voice = {1, 0, 0, 0, 0, 1};
        for (int i = 0; i < 6; i++) {
            View cell = cell(grid, i);
            assertTrue("thumbnail " + i, cell.getBackground() instanceof BitmapDrawable);
            assertEquals("hot " + i, shown(hot[i] == 1), cell.findViewById(R.id.item_hot).getVisibility());
            assertEquals("voice " + i, shown(voice[i] == 1), cell.findViewById(R.id.is_voice).getVisibility());
            assertEquals("in use " + i, shown(i == 2), cell.findViewById(R.id.item_use).getVisibility());
            assertEquals("video " + i, shown(i == 2), cell.findViewById(R.id.video_view).getVisibility());
            // Only cell 2 has a player attached; the other five have none.
            assertEquals("player " + i, i == 2, player.get(cell.findViewById(R.id.video_view)) != null);
        }

        // binding the applied cell again keeps one listener on its player
        grid.getAdapter().notifyDataSetChanged();
        idle();
        // Reads the player's private listener list to count how many listeners rebinding left on
        // it.
        Object exo = player.get(cell(grid, 2).findViewById(R.id.video_view));
        Field listeners = exo.getClass().getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertEquals(1, ((java.util.List<?>) listeners.get(exo)).size());

        // applied but not downloaded: no mark, no video
        RaltaRaApplication.setApplyingUriPath(themes.get(4).getVideo_url());
        // Theme 4 has no local file, so although it is applied no cell shows the mark or the
        // video.
        grid.getAdapter().notifyDataSetChanged();
        idle();
        for (int i = 0; i < 6; i++) {
            assertEquals(View.GONE, cell(grid, i).findViewById(R.id.item_use).getVisibility());
            assertEquals(View.GONE, cell(grid, i).findViewById(R.id.video_view).getVisibility());
        }
    }

    @Test
    public void tapOpensPreviewAtPosition() {
        // Rate "0" means no ad is shown, so the tap opens the preview directly and the use counter
        // in the rating preferences goes from 0 to 1.
        AdConfigHelper.getInstance().putValue(app, "small_clic_interst", "{\"rate\":\"0\",\"small_clic_id\":\"unit\"}");
        RecyclerView grid = startHome();
        cell(grid, 3).performClick();
        assertPreview(shadowOf(home).getNextStartedActivity(), 3);
        assertEquals(1, app.getSharedPreferences(RaltaRaRatePrefs.NAME, 0).getInt(RaltaRaRatePrefs.USE_TIME, 0));
    }

    @Test
    public void tapWithLoadedSmallClickAdOpensPreviewAfterAd() {
        // Rate "100" puts LucencyFBActivity in front of the preview; nothing else is started until
        // the looper runs, and only then is the preview for position 2 started.
        AdConfigHelper.getInstance().putValue(app, "small_clic_interst", "{\"rate\":\"100\",\"small_clic_id\":\"unit\"}");
        RecyclerView grid = startHome();
        cell(grid, 2).performClick();
        assertEquals(LucencyFBActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
        idle();
        assertPreview(shadowOf(home).getNextStartedActivity(), 2);
    }

    @Test
    public void footerDecorationOffsets() {
        RecyclerView grid = startHome();
        // left, top, right, bottom per position (mdpi: 1dp = 1px); last row of more than 3 gets 55
        int[][] six = {{10, 10, 5, 5}, {5, 10, 10, 5}, {10, 5, 5, 5}, {5, 5, 10, 5}, {10, 5, 5, 55}, {5, 5, 10, 55}};
        assertOffsets(grid, six);
        // Removing positions 3 to 5 leaves three items, so the last one gets a bottom of 10 and no
        // 55 footer.
        themes.subList(3, 6).clear();
        grid.getAdapter().notifyDataSetChanged();
        idle();
        int[][] three = {{10, 10, 5, 5}, {5, 10, 10, 5}, {10, 5, 5, 10}};
        assertOffsets(grid, three);
    }

    /**
     * Activities started during creation are drained here, so a later getNextStartedActivity
     * returns only what a tap started.
     */
    private RecyclerView startHome() {
        home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        idle();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drop what onCreate started
        }
        return home.findViewById(R.id.recyclerView);
    }

    /**
     * Needs the holder at that position to be laid out; an unbound position has no holder and the
     * call throws.
     */
    private static View cell(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Compares each position as a string so a failure shows all four offsets at once.
     */
    private static void assertOffsets(RecyclerView grid, int[][] expected) {
        RecyclerView.LayoutManager lm = grid.getLayoutManager();
        for (int i = 0; i < expected.length; i++) {
            View v = cell(grid, i);
            int[] actual = {lm.getLeftDecorationWidth(v), lm.getTopDecorationHeight(v),
                    lm.getRightDecorationWidth(v), lm.getBottomDecorationHeight(v)};
            assertEquals("position " + i, Arrays.toString(expected[i]), Arrays.toString(actual));
        }
    }

    private static void assertPreview(Intent intent, int position) {
        assertEquals(ThemePreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(position, intent.getIntExtra("position", -1));
    }

    /**
     * An empty file at the theme's local path is enough for the screen to treat the theme as
     * downloaded.
     */
    private static void download(MaterialItem theme) throws Exception {
        File file = new File(ThemeManager.toLocalPath(theme.getVideo_url()));
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    private static int shown(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
