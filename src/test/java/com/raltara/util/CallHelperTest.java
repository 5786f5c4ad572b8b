/*
 * Robolectric tests of CallHelper's contact lookup, permission check and answer and end paths,
 * AudioRouter's swapping of the ring and alarm streams, and ServiceChecker. Contacts is a fake
 * provider for the contacts authority; its static ROWS map is shared with IncomingCallTest.
 * device() wraps the application context to change targetSdkVersion or hide one system service, so
 * each API branch can be run. setUp clears ROWS and registers the provider again before each test.
 */
package com.raltara.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;

import com.raltara.model.ThemeLink;
import com.raltara.service.keep.MyNotificationListenerService;
import com.raltara.service.keep.SuspensionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CallHelperTest {

    /** Answers the PhoneLookup query: number -> {name, photo}; "none" gives a null cursor. */
    public static class Contacts extends ContentProvider {
        /**
         * The key is the lookup URI's last path segment, the phone number. Each row needs as many
         * values as the caller's projection has columns, or MatrixCursor.addRow throws.
         */
        public static final Map<String, String[]> ROWS = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            String number = uri.getLastPathSegment();
            // Any URI other than a PhoneLookup filter, or the number "none", gets a null cursor.
            if (!uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())
                    || "none".equals(number)) return null;
            // as the device's SQLite-backed provider: arguments need a selection to bind to
            if (sel == null && args != null) throw new IllegalArgumentException("Cannot bind argument at index 1");
            MatrixCursor c = new MatrixCursor(projection);
            // An unknown number gets an empty cursor rather than null.
            if (ROWS.containsKey(number)) c.addRow(ROWS.get(number));
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The app's context with another target SDK or one system service missing. */
    private Context device(final int targetSdk, final String missing) {
        // The ApplicationInfo is copied so that changing targetSdkVersion leaves the real
        // application's info untouched.
        final ApplicationInfo info = new ApplicationInfo(app.getApplicationInfo());
        info.targetSdkVersion = targetSdk;
        return new ContextWrapper(app) {
            @Override public ApplicationInfo getApplicationInfo() { return info; }
            // Returns the wrapper itself, so code that calls getApplicationContext still sees the
            // overrides.
            @Override public Context getApplicationContext() { return this; }
            @Override
            public Object getSystemService(String name) {
                // When missing is null, no name matches and every service is available.
                if (name.equals(missing)) return null;
                return super.getSystemService(name);
            }
        };
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Contacts.ROWS.clear();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void lookupContactGivesNameAndPhotoOrNulls() {
        Contacts.ROWS.put("5551234", new String[]{"Ann", "file:///a.png"});
        ThemeLink ann = CallHelper.lookupContact(RuntimeEnvironment.getApplication(), "5551234");
        assertEquals("Ann", ann.getName());
        assertEquals("file:///a.png", ann.getUrl());
        ThemeLink key = new ThemeLink();
        key.setKey("5551234");
        // The result equals a ThemeLink whose only field set is the looked-up number as key.
        assertEquals(key, ann);
        // "999" gets an empty cursor and "none" a null one. Both still give a ThemeLink, with a
        // null name and URL.
        for (String n : new String[]{"999", "none"}) {
            ThemeLink other = CallHelper.lookupContact(RuntimeEnvironment.getApplication(), n);
            assertNull(other.getName());
            assertNull(other.getUrl());
        }
    }

    @Test
    public void callPermissionsNeedPhoneStateAndContacts() {
        String phone = Manifest.permission.READ_PHONE_STATE, contacts = Manifest.permission.READ_CONTACTS;
        assertFalse(CallHelper.hasCallPermissions());
        shadowOf(app).grantPermissions(phone);
        // Either permission alone is not enough, and denying one of them again turns the result
        // back to false.
        assertFalse(CallHelper.hasCallPermissions());
        shadowOf(app).grantPermissions(contacts);
        assertTrue(CallHelper.hasCallPermissions());
        shadowOf(app).denyPermissions(phone);
        assertFalse(CallHelper.hasCallPermissions());
    }

    @Test
    public void answerCallTakesItsApiPathAndReportsFailures() {
        // At target SDK 34, answering goes through the telecom service, so hiding it fails. At
        // target SDK 22 telecom is not needed but the media session service is.
        assertTrue(CallHelper.answerCall(device(34, null)));
        assertFalse(CallHelper.answerCall(device(34, Context.TELECOM_SERVICE)));
        assertTrue(CallHelper.answerCall(device(22, Context.TELECOM_SERVICE)));
        assertFalse(CallHelper.answerCall(device(22, Context.MEDIA_SESSION_SERVICE)));
    }

    @Test
    public void endCallReportsFalseWhenTelecomDoesNotEndIt() {
        // No telecom shadow here records an ended call, so endCall reports false; it does the same
        // when telecom is missing.
        assertFalse(CallHelper.endCall(app));
        assertFalse(CallHelper.endCall(device(34, Context.TELECOM_SERVICE)));
    }

    @Test
    public void audioRouterMovesRingToAlarmAndRestores() throws Exception {
        java.lang.reflect.Field f = AudioRouter.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Clears the singleton so no volumes saved by an earlier instance are restored.
        f.set(null, null);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        am.setStreamVolume(AudioManager.STREAM_ALARM, 6, 0);
        // with no request before it, there is nothing to restore
        AudioRouter.getInstance(app).abandonFocus();
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_ALARM));
        // Requesting focus copies the ring volume of 5 into the alarm stream and mutes ring. It
        // also switches to in-communication mode with the speaker on.
        AudioRouter.getInstance(app).requestFocus();
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        assertTrue(am.isSpeakerphoneOn());
        // Abandoning focus puts back the saved volumes (alarm 6, ring 5), normal mode and speaker
        // off.
        AudioRouter.getInstance(app).abandonFocus();
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        assertFalse(am.isSpeakerphoneOn());
    }

    @Test
    public void serviceCheckerFindsRunningServiceByClass() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, SuspensionService.class);
        // Only SuspensionService is listed as running, so any other class is reported as not
        // running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        assertTrue(ServiceChecker.isServiceRunning(SuspensionService.class));
        assertFalse(ServiceChecker.isServiceRunning(MyNotificationListenerService.class));
    }
}
