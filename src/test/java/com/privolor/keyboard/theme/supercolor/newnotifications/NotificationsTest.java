/*
 * Tests the daily notification set: fetching it from the stub server, saving it with its day and
 * iteration counters, and posting its due notification from the invisible activity, the unlock
 * receiver and the periodic job. Fetches run on another thread and report on the main looper, so
 * the tests either poll with TestSupport.waitFor or sleep and then idle. Sets can also be fed
 * straight to handleNotificationData, which needs no server.
 */
package com.privolor.keyboard.theme.supercolor.newnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.firebase.jobdispatcher.JobService;
import com.google.gson.Gson;
import com.privolor.keyboard.theme.supercolor.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance per test, so each test gets its own checker.
     */
    private final CustomNotificationsDailyChecker checker = new CustomNotificationsDailyChecker();

    private static NotificationSet served() throws Exception {
        // Parses the same file the stub server serves, so direct and fetched sets match.
        return new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/content/notifications.json")), "UTF-8"),
                NotificationSet.class);
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void fetch(boolean force) throws Exception {
        // Waits until the stored update time changes, which marks that the fetch finished; a fetch
        // that never saves times out the test.
        long before = NotificationPrefs.getLastUpdateMillis(app);
        checker.onReceive(app, new Intent().putExtra("extra_force_update", force));
        TestSupport.waitFor(() -> NotificationPrefs.getLastUpdateMillis(app) != before);
    }

    @Test
    public void dailyFetchSavesANewSetThenAdvancesTheDayOncePerFetch() throws Exception {
        AutoCloseable server = TestSupport.startServer();
        try {
            // Iteration 3 is set first to show that saving a new set resets it to 1.
            NotificationPrefs.setIteration(3, app);
            fetch(false);
            assertEquals("welcome-1", NotificationPrefs.getString(app, "notifications_id", ""));
            assertEquals(0, NotificationPrefs.getDay(app));
            assertEquals(1, NotificationPrefs.getIteration(app));

            long lastUpdate = NotificationPrefs.getLastUpdateMillis(app);
            // A second fetch without force on the same day changes nothing; since there is no
            // change to wait for, the test sleeps 300 ms and idles instead.
            checker.onReceive(app, new Intent());
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(lastUpdate, NotificationPrefs.getLastUpdateMillis(app));

            // A forced fetch of the set already held advances the day by one and keeps the
            // iteration.
            fetch(true);
            assertEquals(1, NotificationPrefs.getDay(app));
            assertEquals(1, NotificationPrefs.getIteration(app));
        } finally {
            server.close();
        }
    }

    @Test
    public void unsuccessfulAnswerOrFailureChangesNothing() throws Exception {
        File empty = Files.createTempDirectory("empty").toFile();
        // A server over an empty folder answers without the set, and after it stops the second
        // request fails outright; neither request may save anything.
        StubServer server = new StubServer(TestSupport.PORT, empty.toPath());
        try {
            checker.requestNotifications(app, true);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop();
        }
        checker.requestNotifications(app, true);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, NotificationPrefs.getLastUpdateMillis(app));
        // The default passed here is returned only when no set id was stored.
        assertEquals("no_value", NotificationPrefs.getString(app, "notifications_id", "no_value"));
    }

    @Test
    public void invisibleActivityPostsTheDueNotificationOnceAndFinishes() throws Exception {
        checker.handleNotificationData(app, served());

        InvisibleActivity activity = Robolectric.buildActivity(InvisibleActivity.class).setup().get();
        // 400 ms on the main looper's clock let the activity post its notification and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(activity.isFinishing());
        assertEquals(1, posted().size());
        assertEquals("New themes are in", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try today's diamond theme", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.privolor.keyboard.theme.supercolor.Main",
                shadowOf(posted().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        // The posted notification is marked shown in the stored set, so a second run posts
        // nothing.
        assertTrue(CustomNotificationsDailyChecker.loadNotificationSet(app).notifications.get(0).isShown());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Robolectric.buildActivity(InvisibleActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void unlockPostsTheDueNotificationAndMarksItShown() throws Exception {
        // A set with no notifications leaves the unlock with nothing to post; the JSON key is
        // spelled reccurence, matching the key the set is read from.
        checker.handleNotificationData(app, new Gson().fromJson("{\"set_id\":\"bare\",\"reccurence\":1}", NotificationSet.class));
        new NewPhoneWakeListener().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertTrue(posted().isEmpty());

        checker.handleNotificationData(app, served());
        new NewPhoneWakeListener().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(1, posted().size());
        assertTrue(CustomNotificationsDailyChecker.loadNotificationSet(app).notifications.get(0).isShown());
    }

    @Test
    public void aFinishedCycleStartsTheNextIterationUntilTheRecurrenceIsUsedUp() throws Exception {
        checker.handleNotificationData(app, served());
        // Day 2 is past the served set's cycle, so the unlock starts the next iteration at day 0
        // and posts nothing.
        NotificationPrefs.setDay(2, app);
        new NewPhoneWakeListener().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(0, NotificationPrefs.getDay(app));
        assertEquals(2, NotificationPrefs.getIteration(app));
        assertTrue(posted().isEmpty());

        // At iteration 3 the served set's recurrence is used up, so nothing is posted or marked
        // shown.
        NotificationPrefs.setIteration(3, app);
        new NewPhoneWakeListener().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertTrue(posted().isEmpty());
        assertFalse(CustomNotificationsDailyChecker.loadNotificationSet(app).notifications.get(0).isShown());
    }

    @Test
    public void jobOpensInvisibleActivityAndSchedulesTheNextRunIn30Minutes() {
        JobService service = Robolectric.buildService(NotificationsJobService.class,
                new Intent().putExtra("com.firebase.jobdispatcher.TAG", "NotificationsJobService")).create().startCommand(0, 1).get();
        assertEquals(InvisibleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The job reschedules itself for 30 minutes: at 29 minutes no service has started, and at
        // 30 the job service starts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertEquals(null, shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(NotificationsJobService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
