/*
 * Robolectric tests of LauncherActivity's start flow and its remote config fetch against a local
 * HttpServer. The server answers /config with the status and body held in the two volatile fields,
 * which tests change before building the activity, and answers the theme path with a fixed
 * one-item list. setUp resets the static preferences and the ThemeManager singleton and sets the
 * remote.config.url system property to the server, so the activity's fetch goes there; tearDown
 * stops the server and clears the property. waitFor and send are package-level helpers that the
 * other screen tests also use.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.calvofen.phone.ringtone.call.flash.led.screen.config.AdConfigHelper;
import com.dorvatro.librate.RaltaRaRatePrefs;
import com.raltara.model.MaterialItem;
import com.raltara.theme.ThemeManager;
import com.raltara.util.CachePrefs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The start and remote config. Resets the static PrefsHelper.preferences and ThemeManager.instance. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * Every remote config key the fetch is expected to copy into AdConfigHelper.
     */
    private static final String[] KEYS = {"home_banner", "trigger_interst", "small_clic_interst",
            "down_load_interst", "back_interst", "amo_key", "rate_rate_org", "rate_postion_org",
            "rate_again_times", "rate_apply_show", "update_new_version", "update_information",
            "if_update", "setting_native"};
    /**
     * The theme list the server returns: a single material named "Ocean".
     */
    private static final String THEMES =
            "{\"status\":1,\"data\":[{\"conf\":[{\"material\":{\"item_name\":\"Ocean\",\"video_url\":\"x/ocean.mp4\"}}]}]}";

    private HttpServer server;
    /**
     * Volatile because the test thread writes these and the server's handler threads read them.
     */
    private volatile String config = "{}";
    private volatile int configCode = 200;
    private Application app;
    private String base;

    @Before
    public void setUp() throws Exception {
        PrefsHelper.preferences = null;
        Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Bound to loopback on port 0, so the system picks a free port that base is then built
        // from.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/config", ex -> send(ex, configCode, config));
        server.createContext("/V1/ColorCallScreen/getGroupFlashVideo", ex -> send(ex, 200, THEMES));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("remote.config.url", base + "/config");
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("remote.config.url");
    }

    @Test
    public void startCountsEnterStoresEnableOnceAndOpensHomeAfter2s() {
        // A failing config fetch keeps the remote config out of this test.
        configCode = 500;
        // Time is taken before the activity is built, so setup time counts toward the 2 s; e.g. if
        // setup used 30 ms of looper time, the idle below runs 1969 ms to reach 1999 ms.
        long start = SystemClock.uptimeMillis();
        Activity first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(1, enterCount());
        // The first start stores "enable" as false, overriding the default of true that the read
        // would otherwise return.
        assertFalse(CachePrefs.getBoolean(app, "enable", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 1999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(first).getNextStartedActivity());
        assertFalse(first.isFinishing());
        // The final millisecond reaches 2000 ms, when home is started and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Main2Activity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // a later start keeps what the user chose
        CachePrefs.putBoolean(app, "enable", true);
        // The second start counts a second entry and leaves the saved true in place.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(2, enterCount());
        assertTrue(CachePrefs.getBoolean(app, "enable", false));
    }

    @Test
    public void homeOpensOnceAndNotFromALeftSplash() {
        configCode = 500;
        // A splash destroyed right away must not open home later from work it had already
        // scheduled.
        Robolectric.buildActivity(LauncherActivity.class).setup().pause().stop().destroy();
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Calling preparePlayback on a live splash still leads to exactly one home start within 3
        // s.
        splash.preparePlayback();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void fetchStoresServerAndNonEmptyKeysAndLoadsThemes() throws Exception {
        // Stored first, because the remote sends an empty value for this key and that must not
        // overwrite it.
        AdConfigHelper.getInstance().putValue(app, "back_interst", "stored");
        // The server address field is set to this server, so the theme request that follows also
        // comes here.
        JSONObject remote = new JSONObject().put("cfccs_sstor", base);
        for (String key : KEYS) {
            remote.put(key, key.equals("back_interst") ? "" : "v-" + key);
        }
        config = remote.toString();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        final List<MaterialItem> themes = ThemeManager.getInstance(app).getThemes();
        // Three themes: the two bundled ones plus Ocean from the server, which ends up at index 2.
        waitFor(() -> themes.size() == 3);
        assertEquals(base, PrefsHelper.loadString(app, "CALL_SERVER_IP", null));
        for (String key : KEYS) {
            assertEquals(key, key.equals("back_interst") ? "stored" : "v-" + key,
                    AdConfigHelper.getInstance().getValue(app, key));
        }
        assertEquals("Love", themes.get(0).getItem_name());
        assertEquals("Ocean", themes.get(2).getItem_name());

        // an empty server address is stored too; then only the bundled themes load
        config = remote.put("cfccs_sstor", "").toString();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        waitFor(() -> "".equals(PrefsHelper.loadString(app, "CALL_SERVER_IP", null)) && themes.size() == 2);
        assertEquals("", PrefsHelper.loadString(app, "CALL_SERVER_IP", null));
        assertEquals(2, themes.size());
    }

    @Test
    public void failedFetchChangesNothing() throws Exception {
        PrefsHelper.saveString(app, "CALL_SERVER_IP", "http://old");
        AdConfigHelper.getInstance().putValue(app, "home_banner", "stored");
        config = "{\"cfccs_sstor\":\"http://new\",\"home_banner\":\"new\"}";
        // Status 500 makes the fetch fail; the test waits for the failure log and then checks that
        // neither preferences nor themes changed.
        configCode = 500;
        Robolectric.buildActivity(LauncherActivity.class).setup();
        waitFor(() -> !ShadowLog.getLogsForTag("====CF2-firebase---").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("====CF2-firebase---").isEmpty());
        assertEquals("http://old", PrefsHelper.loadString(app, "CALL_SERVER_IP", null));
        assertEquals("stored", AdConfigHelper.getInstance().getValue(app, "home_banner"));
        assertTrue(ThemeManager.getInstance(app).getThemes().isEmpty());
    }

    private int enterCount() {
        return app.getSharedPreferences(RaltaRaRatePrefs.NAME, 0).getInt(RaltaRaRatePrefs.ENTER_TIME, 0);
    }

    /**
     * Polls for up to 400 rounds, each idling 50 ms of looper time and sleeping 20 ms of real time
     * so background threads can progress; it returns quietly on timeout, so callers assert the
     * condition afterwards.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * The exact byte length is sent in the headers, and closing the exchange completes the
     * response.
     */
    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
