/*
 * Tests ThemeManager's theme list against a local HttpServer that answers the getGroupFlashVideo
 * path. The bundled themes Love and Marquee come first, and server items follow, parsed by
 * MaterialItem.fromJson. Wrongly typed items are dropped, and outside items also go into
 * getOutsideThemes. A fetch is reused for 24 hours through last_theme_load_time, and a failed
 * fetch falls back to the cached JSON and reports onFailure. load() turns the asynchronous
 * listener reports into a Boolean.
 */
package com.raltara.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvofen.phone.ringtone.call.flash.led.screen.PrefsHelper;
import com.raltara.model.MaterialItem;
import com.raltara.util.CachePaths;
import com.raltara.util.CachePrefs;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The theme list. Resets the static PrefsHelper.preferences and ThemeManager.instance. */
@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {
    /**
     * A hot theme with a remote video URL.
     */
    private static final String OCEAN = "{\"material\":{\"item_name\":\"Ocean\",\"video_url\":\"http://h/f/ocean.mp4\"},\"is_hot\":1}";
    /**
     * A theme marked is_outside inside its material, so it also appears among the outside themes.
     */
    private static final String SUNSET = "{\"material\":{\"item_name\":\"Sunset\",\"is_outside\":1,\"out_big_image\":\"out.png\"}}";
    /**
     * is_voice is a string here, so this item is rejected and never listed.
     */
    private static final String BAD = "{\"material\":{\"item_name\":\"Bad\"},\"is_voice\":\"yes\"}";

    private HttpServer server;
    /**
     * Volatile because the server thread reads the body while test methods replace it. It starts
     * with status 1 and three items.
     */
    private volatile String body = list(1, OCEAN, BAD, SUNSET);
    /**
     * The status code sent with the body, also changed from the test thread.
     */
    private volatile int code = 200;
    /**
     * Counts requests, so tests can tell whether a load was served from cache.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private Context app;
    private ThemeManager manager;

    @Before
    public void setUp() throws Exception {
        PrefsHelper.preferences = null;
        Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port on the loopback address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/V1/ColorCallScreen/getGroupFlashVideo", ex -> {
            hits.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The body is sent with the given status even for errors, so a 500 still carries text.
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        // Points the manager at this server's port; tests later swap the address to blank or to a
        // dead port.
        PrefsHelper.saveString(app, "CALL_SERVER_IP", "http://127.0.0.1:" + server.getAddress().getPort());
        manager = ThemeManager.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void bundledThemesFirstThenServerThemes() throws Exception {
        // With a blank server address, loading lists only the bundled themes and makes no request.
        PrefsHelper.saveString(app, "CALL_SERVER_IP", "");
        manager.loadDefaultThemes();
        assertEquals("[Love, Marquee]", names());
        assertEquals(0, hits.get());
        assertEquals(CachePaths.video001Path, manager.getThemes().get(0).getVideo_url());
        // The first bundled theme uses a CachePaths video path and has is_voice 1.
        assertEquals(1, manager.getThemes().get(0).getIs_voice());
        assertEquals(CachePaths.video002Path, manager.getThemes().get(1).getVideo_url());

        // the wrongly typed item is dropped; outside themes are kept apart too
        PrefsHelper.saveString(app, "CALL_SERVER_IP", "http://127.0.0.1:" + server.getAddress().getPort());
        // Bad is dropped, and Sunset is the same object in both the full list and the outside
        // list.
        assertEquals(Boolean.TRUE, load());
        assertEquals("[Love, Marquee, Ocean, Sunset]", names());
        assertEquals(1, manager.getThemes().get(2).getIs_hot());
        assertEquals(1, manager.getOutsideThemes().size());
        assertSame(manager.getThemes().get(3), manager.getOutsideThemes().get(0));

        // status 0 adds none and clears the outside themes
        CachePrefs.putLong(app, "last_theme_load_time", 0L);
        body = list(0, OCEAN, SUNSET);
        assertEquals(Boolean.TRUE, load());
        assertEquals("[Love, Marquee]", names());
        assertTrue(manager.getOutsideThemes().isEmpty());
    }

    @Test
    public void cacheServesFor24HoursThenRefetches() throws Exception {
        // A fresh manager starts expired; one load fetches once and makes the cache fresh.
        assertTrue(manager.isCacheExpired());
        assertEquals(Boolean.TRUE, load());
        assertEquals(1, hits.get());
        assertFalse(manager.isCacheExpired());

        body = list(1, SUNSET);
        // Within 24 hours a load makes no request and keeps the old list, even though the body
        // changed.
        assertEquals(Boolean.TRUE, load());
        assertEquals(1, hits.get());
        assertEquals("[Love, Marquee, Ocean, Sunset]", names());
        // the after-call screen's refresh replaces the server's themes
        manager.refresh(null);
        assertEquals("[Love, Marquee, Ocean, Sunset]", names());

        long now = System.currentTimeMillis();
        // One minute short of 86,400,000 ms is still fresh, while exactly 24 hours ago counts as
        // expired.
        CachePrefs.putLong(app, "last_theme_load_time", now - 86400000L + 60000L);
        assertFalse(manager.isCacheExpired());
        CachePrefs.putLong(app, "last_theme_load_time", now - 86400000L);
        assertTrue(manager.isCacheExpired());
        assertEquals(Boolean.TRUE, load());
        assertEquals(2, hits.get());
        // The refetch replaces the server items, so Ocean is gone and only Sunset follows the
        // bundled pair.
        assertEquals("[Love, Marquee, Sunset]", names());
        assertFalse(manager.isCacheExpired());
    }

    @Test
    public void failedFetchFallsBackToCachedJsonAndReportsFailure() throws Exception {
        assertEquals(Boolean.TRUE, load());
        CachePrefs.putLong(app, "last_theme_load_time", 0L);

        // Binding and then closing a socket leaves a port with nothing listening, so the fetch is
        // refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        PrefsHelper.saveString(app, "CALL_SERVER_IP", "http://127.0.0.1:" + closed.getLocalPort());
        assertEquals(Boolean.FALSE, load());
        // After the failure, the list is rebuilt from the cached JSON with all four themes and the
        // one outside theme, and the cache stays expired so the next load retries.
        assertEquals("[Love, Marquee, Ocean, Sunset]", names());
        assertEquals(1, manager.getOutsideThemes().size());
        assertTrue(manager.isCacheExpired());

        // an answer that does not parse keeps the cached copy and reports failure alone
        PrefsHelper.saveString(app, "CALL_SERVER_IP", "http://127.0.0.1:" + server.getAddress().getPort());
        code = 500;
        // A 500 status with a body that is not JSON.
        body = "server error";
        final List<Boolean> reports = new CopyOnWriteArrayList<>();
        manager.addListener(new ThemeManager.ThemeListener() {
            public void onSuccess() { reports.add(true); }
            public void onFailure() { reports.add(false); }
        });
        assertEquals(Boolean.FALSE, load());
        // Gives callbacks on other threads time to reach this extra listener before its reports
        // are checked.
        Thread.sleep(200);
        // Exactly one onFailure and no onSuccess.
        assertEquals("[false]", reports.toString());
        assertEquals("[Love, Marquee, Ocean, Sunset]", names());
        assertTrue(manager.isCacheExpired());
    }

    @Test
    public void findsThemesByNameAndLocalPath() {
        PrefsHelper.saveString(app, "CALL_SERVER_IP", "");
        manager.loadDefaultThemes();
        // Lookup is by item name and returns -1 when no theme matches.
        assertEquals(1, manager.indexOfItem("Marquee"));
        assertEquals(-1, manager.indexOfItem("Nope"));
        // A path maps to a file named from its last part under themeDir, and null maps to "".
        assertEquals(CachePaths.themeDir + "/video_002", ThemeManager.toLocalPath(CachePaths.video002Path));
        assertEquals("", ThemeManager.toLocalPath(null));
        assertSame(manager.getThemes().get(1), manager.findTheme(ThemeManager.toLocalPath(CachePaths.video002Path)));
        // findTheme matches the local path only, not the original video path.
        assertNull(manager.findTheme(CachePaths.video002Path));
    }

    @Test
    public void materialItemFieldRules() throws Exception {
        MaterialItem item = MaterialItem.fromJson(new JSONObject("{\"material\":{\"item_name\":\"A\","
                + "\"small_image_url\":\"s\",\"big_image_url\":\"b\",\"video_url\":\"v\",\"desc\":\"d\","
                + "\"is_outside\":1,\"out_big_image\":\"o\",\"is_hot\":1},\"is_outside\":0,\"is_hot\":0,"
                + "\"index\":7,\"is_lock\":1,\"is_voice\":1,\"sort_num\":3,\"is_new\":1,\"bat_id\":9}"));
        assertEquals("A s b v d o", item.getItem_name() + " " + item.getSmall_image_url() + " "
                + item.getBig_image_url() + " " + item.getVideo_url() + " " + item.getDesc() + " " + item.getBig_out_img());
        // is_outside comes from the material (1 despite top-level 0), while is_hot comes from the
        // top level (0 despite material 1).
        assertEquals("1 0 7 1 1 3 1 9", item.getIs_outside() + " " + item.getIs_hot() + " " + item.getIndex() + " "
                + item.getIs_lock() + " " + item.getIs_voice() + " " + item.getSort_num() + " " + item.getIs_new() + " " + item.getBat_id());
        // A top-level is_outside is ignored, and a null material still gives an item carrying the
        // top-level is_hot.
        assertEquals(0, MaterialItem.fromJson(new JSONObject("{\"is_outside\":1,\"material\":{}}")).getIs_outside());
        MaterialItem bare = MaterialItem.fromJson(new JSONObject("{\"is_hot\":1,\"material\":null}"));
        assertNull(bare.getItem_name());
        assertEquals(1, bare.getIs_hot());

        // These three malformed inputs, and null, each give null instead of an item.
        assertNull(MaterialItem.fromJson(new JSONObject("{\"is_hot\":\"yes\"}")));
        assertNull(MaterialItem.fromJson(new JSONObject("{\"material\":\"x\"}")));
        assertNull(MaterialItem.fromJson(new JSONObject("{\"material\":{\"is_outside\":\"x\"}}")));
        assertNull(MaterialItem.fromJson(null));
    }

    /** Runs loadDefaultThemes and gives the first report: TRUE success, FALSE failure. */
    private Boolean load() throws InterruptedException {
        // compareAndSet from null keeps only the first report, so a later callback cannot change
        // the result.
        final AtomicReference<Boolean> result = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        ThemeManager.ThemeListener listener = new ThemeManager.ThemeListener() {
            @Override
            public void onSuccess() {
                result.compareAndSet(null, true);
                done.countDown();
            }

            @Override
            public void onFailure() {
                result.compareAndSet(null, false);
                done.countDown();
            }
        };
        manager.addListener(listener);
        manager.loadDefaultThemes();
        // The test fails if no report arrives within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Removing the listener keeps later loads from touching this latch.
        manager.removeListener(listener);
        return result.get();
    }

    private String names() {
        List<String> names = new ArrayList<>();
        for (MaterialItem item : manager.getThemes()) {
            names.add(item.getItem_name());
        }
        return names.toString();
    }

    private static String list(int status, String... items) {
        // For example, list(1, OCEAN) gives {"status":1,"data":[{"conf":[OCEAN]}]}.
        return "{\"status\":" + status + ",\"data\":[{\"conf\":[" + String.join(",", items) + "]}]}";
    }
}
