/*
 * Drives the app's push-message services under Robolectric and checks what each leaves behind. A
 * message with a body posts one notification that opens Main2Activity. A message with a data key
 * posts none and starts MyJobService instead. The job dispatcher rejects incomplete jobs and does
 * not call a driver that reports itself unavailable, and the token service stores a token. Each
 * service goes through create and one start command, so the assertions read the shadow state of
 * the NotificationManager, the application's started-service queue and the log.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Driver;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobValidator;
import com.firebase.jobdispatcher.ValidationEnforcer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    /**
     * Read through its shadow to count and inspect posted notifications.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds the intent the messaging service receives. "from" is always set; the body extra and a
     * data extra with value "v" are added only when their arguments are non-null, so (null, null)
     * gives a message with neither. The service is created, given one start command with start id
     * 1, and returned so a test can check whether it stopped itself.
     */
    private Service deliver(String body, String dataKey) {
        Intent intent = new Intent(app, MyFirebaseMessagingService.class).putExtra("from", "sender");
        if (body != null) intent.putExtra("notification.body", body);
        if (dataKey != null) intent.putExtra(dataKey, "v");
        return Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void notificationMessagePostsOneNotificationOpeningHome() {
        deliver("first", null);
        Service service = deliver("second", null);
        // Two deliveries leave one notification, so the second replaces the first rather than
        // adding to it.
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("second", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent is a PendingIntent; its shadow keeps the saved intent and whether it
        // launches an activity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
        assertEquals(Main2Activity.class.getName(), tap.getComponent().getClassName());
        assertNull("no data, no job", shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void dataMessageSchedulesJobThatRuns() {
        // A data-only message: no body, one extra named "theme".
        deliver(null, "theme");
        assertEquals(0, shadowOf(notifications).size());
        // The job shows up only as a started-service intent, so the test runs that same intent
        // through MyJobService itself.
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(MyJobService.class.getName(), job.getComponent().getClassName());
        // Cleared so the count below sees only the job's own log lines.
        ShadowLog.clear();
        Service service = Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1).get();
        assertEquals(1, ShadowLog.getLogsForTag("MyJobService").size());
        assertTrue("onStartJob false ends the job", shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void dispatcherRejectsInvalidJobsAndUnavailableDriver() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(app));
        try {
            // A builder with neither tag nor service fails validation, with both errors joined in
            // one message.
            dispatcher.newJobBuilder().build();
            fail();
        } catch (ValidationEnforcer.ValidationException ex) {
            assertEquals("JobParameters is invalid: Tag can't be empty\n  - Service can't be empty", ex.getMessage());
            assertEquals(2, ex.getErrors().size());
        }
        // A one-element array lets the anonymous driver bump a count that the test reads
        // afterwards.
        final int[] scheduled = {0};
        final GooglePlayDriver real = new GooglePlayDriver(app);
        Driver down = new Driver() {
            public int schedule(Job job) { scheduled[0]++; return 0; }
            // Borrowing the real driver's validator keeps validation the same, so only
            // availability differs.
            public JobValidator getValidator() { return real.getValidator(); }
            public boolean isAvailable() { return false; }
        };
        FirebaseJobDispatcher offline = new FirebaseJobDispatcher(down);
        // The job passes validation, yet with the driver unavailable the dispatcher returns 2
        // without calling the driver's schedule, so the counter stays 0 and no service starts.
        assertEquals(2, offline.schedule(offline.newJobBuilder().setService(MyJobService.class).setTag("t").build()));
        assertEquals(0, scheduled[0]);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void tokenRefreshReadsToken() {
        Service service = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1).get();
        // The token is read from the "firebase_instance_id" preferences under "token"; any
        // non-null value passes.
        assertNotNull(app.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE).getString("token", null));
        assertEquals(1, ShadowLog.getLogsForTag("MyFirebaseIIDService").size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
