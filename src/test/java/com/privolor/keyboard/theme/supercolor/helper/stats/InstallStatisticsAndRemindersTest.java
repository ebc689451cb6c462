/*
 * Runs the install-count job and the local reminder jobs directly in a simulated Android runtime.
 * The install-count job is scheduled every five minutes and advances a stored counter on each run,
 * stopping its schedule after the fourth run. With enough packages installed it logs events, and
 * with none it logs nothing. The reminder job posts a notification chosen by its tag.
 */
package com.privolor.keyboard.theme.supercolor.helper.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Log;

import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.TestSupport;
import com.privolor.keyboard.theme.supercolor.newnotifications.local.LocalNotificationsJobService;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallStatisticsAndRemindersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void runJob(Class<? extends com.firebase.jobdispatcher.JobService> service, String tag) {
        // Builds the job service with its tag in an extra and starts it once; the tag decides
        // which job it runs, as the tests below show.
        Robolectric.buildService(service, new Intent().putExtra("com.firebase.jobdispatcher.TAG", tag)).create().startCommand(0, 1);
    }

    /** Whether the install-count job was started; Facebook's SDK starts a service of its own too. */
    private boolean jobStarted() {
        boolean started = false;
        // Reads the whole queue so each call sees only services started since the last one;
        // intents without a component are skipped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started |= intent.getComponent() != null
                    && StatisticsJobService.class.getName().equals(intent.getComponent().getClassName());
        }
        return started;
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void installCountJobRunsEveryFiveMinutesAndLogsItsEventsUntilTheFourthRun() {
        TestSupport.initFacebook();
        // The loop runs up to the minimum inclusive, installing one package more than
        // getMinInstalls: for a minimum of 3 that is 4 packages.
        for (int i = 0; i <= WallpaperHelper.getMinInstalls(app); i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.app" + i;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        StatisticsJobService.scheduleInstallCountJob(app);
        // Five minutes on the main looper's clock bring the first scheduled start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(jobStarted());

        for (int expected = 1; expected <= 4; expected++) {
            runJob(StatisticsJobService.class, "InstallCountJob");
            assertEquals(expected, WallpaperHelper.getInstallCount(app));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            // Runs 1 to 3 schedule another start five minutes later; after the fourth run nothing
            // more is started.
            assertEquals(expected < 4, jobStarted());
        }
        runJob(StatisticsJobService.class, "InstallCountJob");
        assertEquals(4, WallpaperHelper.getInstallCount(app));
        // Every log line from the job must be below ERROR, so a failure while sending events fails
        // the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatisticsJobService")) {
            assertTrue(item.msg, item.type < Log.ERROR);
        }
    }

    @Test
    public void installCountAdvancesWithoutEventsOnAFreshDeviceAndIgnoresOtherTags() {
        // An unknown tag leaves the counter untouched.
        runJob(StatisticsJobService.class, "OtherJob");
        assertEquals(0, WallpaperHelper.getInstallCount(app));
        runJob(StatisticsJobService.class, "InstallCountJob");
        assertEquals(1, WallpaperHelper.getInstallCount(app));
        // With no extra packages installed, the run still counts but logs nothing.
        assertTrue(ShadowLog.getLogsForTag("StatisticsJobService").isEmpty());
    }

    @Test
    public void remindAndRateJobsPostTheirNotificationsAndOtherTagsNothing() {
        runJob(LocalNotificationsJobService.class, "job_other");
        assertTrue(posted().isEmpty());

        // The remind job posts under id 2 and opens Main; the rate job posts under id 3 and opens
        // the store page for this package.
        runJob(LocalNotificationsJobService.class, "job_notify_remind_apply_lw");
        assertEquals(1, posted().size());
        assertEquals(Main.class.getName(), shadowOf(notification(2).contentIntent).getSavedIntent().getComponent().getClassName());

        runJob(LocalNotificationsJobService.class, "job_notify_rate_app");
        assertEquals(2, posted().size());
        Intent store = shadowOf(notification(3).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }
}
