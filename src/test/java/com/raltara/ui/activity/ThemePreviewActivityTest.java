/*
 * Drives ThemePreviewActivity under Robolectric with themes held by ThemeManager. The preview
 * button goes from Download through Loading... to Apply while ThemeDownloader fetches the video
 * from a local HTTP server. Applying needs phone-state and contacts permissions plus
 * notification-listener access; then it sets RaltaRaApplication's applying path and finishes.
 * Downloads finish on other threads, so waitFor polls while running the main looper. Other tests
 * cover failed downloads, the voice choice, the back ad and ApplyActivityPresenter.recordApply
 * counters.
 */
package com.raltara.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvofen.phone.ringtone.call.flash.led.screen.PrefsHelper;
import com.calvofen.phone.ringtone.call.flash.led.screen.config.AdConfigHelper;
import com.raltara.R;
import com.raltara.app.RaltaRaApplication;
import com.raltara.model.MaterialItem;
import com.raltara.theme.ThemeManager;
import com.raltara.ui.activity.apply.ApplyActivityPresenter;
import com.raltara.util.ThemeDownloader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Resets the static ThemeManager, ThemeDownloader, PrefsHelper and applying path before each test. */
@RunWith(RobolectricTestRunner.class)
public class ThemePreviewActivityTest {
    private Application app;
    private HttpServer server;
    /**
     * The local server's base URL on its chosen port.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        reset(ThemeManager.class, "instance", null);
        reset(ThemeDownloader.class, "instance", null);
        reset(RaltaRaApplication.class, "applyingUriPath", "");
        PrefsHelper.preferences = null;
        server = StandInServer.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Loads the bundled themes, so positions 0 and 1 exist for open().
        ThemeManager.getInstance(app).loadDefaultThemes();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Sets a static field through reflection; tests pass null, or "" for the applying path.
     */
    static void reset(Class<?> c, String field, Object value) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private int addTheme(String name, String url, int voice) {
        MaterialItem item = new MaterialItem();
        item.setItem_name(name);
        item.setVideo_url(url);
        item.setIs_voice(voice);
        ThemeManager.getInstance(app).getThemes().add(item);
        // Returns the new theme's index, which open() passes as the "position" extra.
        return ThemeManager.getInstance(app).getThemes().size() - 1;
    }

    private ThemePreviewActivity open(int position) {
        Intent intent = new Intent(app, ThemePreviewActivity.class).putExtra("position", position);
        return Robolectric.buildActivity(ThemePreviewActivity.class, intent).setup().get();
    }

    private void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        // Listener access is granted by writing this package's component into the
        // enabled_notification_listeners secure setting.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.raltara.Listener");
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 500 times at 20 ms each, about 10 seconds, running main-looper tasks each
        // round so callbacks posted there arrive. The last idle runs any remaining posts, and the
        // caller asserts the outcome.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ThemePreviewActivity a) {
        return ((TextView) a.findViewById(R.id.button_theme_preview)).getText().toString();
    }

    @Test
    public void downloadsThenAppliesOnlyWithPermissions() throws Exception {
        String url = base + "/files/forest.mp4";
        final File target = new File(ThemeManager.toLocalPath(url));
        // Deleting the local copy makes the button start at Download.
        target.delete();
        // Seeding the threshold "2" makes the later apply store an apply count of "0".
        PrefsHelper.saveString(app, "PL_FireBase_Apply_Num", "2");
        final ThemePreviewActivity a = open(addTheme("Forest", url, 0));
        View button = a.findViewById(R.id.button_theme_preview);
        assertEquals("Download", text(a));

        button.performClick();
        assertEquals("Loading...", text(a));
        // The button stays disabled while the download runs.
        assertFalse(button.isEnabled());
        waitFor(() -> "Apply".equals(text(a)));
        assertEquals("Apply", text(a));
        assertEquals(100, ((ProgressBar) a.findViewById(R.id.progressbar_theme_preview)).getProgress());
        assertTrue(target.exists());
        // No file with the .temp suffix is left beside the finished video.
        assertFalse(new File(target.getPath() + ".temp").exists());
        // The saved bytes must equal the file the local server serves from stubs.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/standin/data/files/forest.mp4").toPath()),
                Files.readAllBytes(target.toPath())));

        // No phone/contacts permission, no listener access: both steps, nothing applied.
        button.performClick();
        // Without permissions or listener access, the click shows two dialogs, one per missing
        // step, and applies nothing.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("", RaltaRaApplication.getApplyingUriPath());
        assertFalse(a.isFinishing());

        grantAll();
        button.performClick();
        assertEquals(target.getPath(), RaltaRaApplication.getApplyingUriPath());
        assertEquals("Applying", text(a));
        // A successful apply records "0" under PL_App_Apply_Num and finishes the activity.
        assertEquals("0", PrefsHelper.loadString(app, "PL_App_Apply_Num", ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void bundledThemeDownloadCopiesAndFinishes() throws Exception {
        // Bundled theme 1 has its local copy deleted, so its download copies it back without the
        // server.
        File target = new File(ThemeManager.toLocalPath(ThemeManager.getInstance(app).getThemes().get(1).getVideo_url()));
        target.delete();
        final ThemePreviewActivity a = open(1);
        assertEquals("Download", text(a));
        a.findViewById(R.id.button_theme_preview).performClick();
        waitFor(() -> "Apply".equals(text(a)));
        assertEquals("Apply", text(a));
        assertTrue(target.exists());
    }

    @Test
    public void failedDownloadLeavesNothingAtFinalPath() throws Exception {
        // A body cut short of its Content-Length (then the socket closes), and a refused connection.
        final ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Reads the request head up to the blank line, promises 10,000 bytes, sends 3,000, then
        // closes the socket as try-with-resources ends.
        new Thread(() -> {
            try (Socket s = cut.accept()) {
                String head = "";
                int c;
                while (!head.endsWith("\r\n\r\n") && (c = s.getInputStream().read()) != -1) head += (char) c;
                OutputStream os = s.getOutputStream();
                os.write("HTTP/1.1 200 OK\r\nContent-Length: 10000\r\n\r\n".getBytes());
                os.write(new byte[3000]);
                os.flush();
            } catch (IOException ignored) {
            }
        }).start();
        // Nothing listens on port 1, so that fetch is refused.
        String[] urls = {"http://127.0.0.1:" + cut.getLocalPort() + "/files/cut.mp4",
                "http://127.0.0.1:1/files/refused.mp4"};
        for (String url : urls) {
            final boolean[] failed = {false};
            final boolean[] succeeded = {false};
            ThemeDownloader.getInstance().fetch(url, new ThemeDownloader.DownloadCallback() {
                public void onSuccess(String path) { succeeded[0] = true; }
                public void onFailure() { failed[0] = true; }
                public void onProgress(int progress) { }
            });
            waitFor(() -> failed[0] || succeeded[0]);
            assertTrue(url, failed[0]);
            assertFalse(succeeded[0]);
            assertFalse(new File(ThemeManager.toLocalPath(url)).exists());
            // Each failure reports only onFailure, leaves no file at the final path, and drops the
            // downloader's callback for that URL.
            assertFalse(ThemeDownloader.getInstance().hasCallback(url));
        }
        cut.close();
    }

    @Test
    public void voiceChoiceAppliesWithOrWithoutVideoSound() throws Exception {
        // Granting first lets the voice choice go straight to applying.
        grantAll();
        int[] ids = {R.id.voice_choose_video, R.id.voice_choose_system};
        for (int i = 0; i < ids.length; i++) {
            String url = base + "/files/voice" + i + ".mp4";
            File target = new File(ThemeManager.toLocalPath(url));
            target.getParentFile().mkdirs();
            // A one-byte file at the local path makes the theme count as downloaded, so the click
            // skips the download.
            Files.write(target.toPath(), new byte[]{1});
            ThemePreviewActivity a = open(addTheme("Voice" + i, url, 1));
            assertEquals(View.VISIBLE, a.findViewById(R.id.is_voice).getVisibility());
            a.findViewById(R.id.button_theme_preview).performClick();
            assertEquals(View.VISIBLE, a.findViewById(R.id.voice_choose_layout).getVisibility());
            // Clicking only opens the voice choice; nothing is applied until an option is picked.
            assertFalse(target.getPath().equals(RaltaRaApplication.getApplyingUriPath()));
            a.findViewById(ids[i]).performClick();
            assertEquals(target.getPath(), RaltaRaApplication.getApplyingUriPath());
            // The video choice sets isUseVideoVoice to true; the system choice sets it to false.
            assertEquals(i == 0, RaltaRaApplication.isUseVideoVoice());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void backFinishesAfterBackAdWhenOneIsLoaded() {
        ThemePreviewActivity plain = open(0);
        // With no back ad configured, pressing back finishes at once.
        plain.onBackPressed();
        assertTrue(plain.isFinishing());

        AdConfigHelper.getInstance().putValue(app, "back_interst", "{\"rate\":\"100\",\"back_id\":\"unit\"}");
        ThemePreviewActivity withAd = open(0);
        // Runs tasks posted during startup so the back ad is ready before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        withAd.findViewById(R.id.back).performClick();
        assertEquals(LucencyFBActivity.class.getName(),
                shadowOf(withAd).getNextStartedActivity().getComponent().getClassName());
        // The back tap starts LucencyFBActivity first and finishes only after the looper runs
        // again.
        assertFalse(withAd.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(withAd.isFinishing());
    }

    @Test
    public void recordApplySetsRateFlagWhenStoredCountReachesThreshold() {
        ThemePreviewActivity a = open(0);
        ApplyActivityPresenter p = a.buildPresenter();
        p.attachView(a);
        p.recordApply();
        // Without PL_FireBase_Apply_Num, recordApply stores nothing.
        assertEquals("", PrefsHelper.loadString(app, "PL_App_Apply_Num", ""));
        PrefsHelper.saveString(app, "PL_FireBase_Apply_Num", "2");
        String[] stored = {"0", "1", "2", "3"};
        for (int i = 0; i < stored.length; i++) {
            // With threshold "2", four calls store 0, 1, 2 and 3. The dialog flag is written only
            // on the call that stores "3".
            p.recordApply();
            assertEquals(stored[i], PrefsHelper.loadString(app, "PL_App_Apply_Num", ""));
            assertEquals(i == 3 ? "开" : "", PrefsHelper.loadString(app, "PL_Dialog_Show_isOFF", ""));
        }
        p.recordApply();
        // After the flag is set, a fifth call leaves the count at "3".
        assertEquals("3", PrefsHelper.loadString(app, "PL_App_Apply_Num", ""));
    }
}
