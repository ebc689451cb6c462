/*
 * Shows one of two local notifications when a JobDispatcher job runs, choosing by the job's tag: a
 * reminder to apply the live wallpaper, or a prompt to rate the app. The two static triggers are
 * package-visible execution windows that run a job between one and two minutes after it is
 * scheduled. Each show method builds a PendingIntent to open on tap, registers the
 * "local_notifications" channel on Android O and later, and posts with a fixed notification id.
 * Because the id is fixed, a second notification of the same kind replaces the earlier one instead
 * of stacking.
 */
package com.privolor.keyboard.theme.supercolor.newnotifications.local;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.Trigger;
import com.privolor.keyboard.theme.diamondanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperHelper;

import java.util.concurrent.TimeUnit;

public class LocalNotificationsJobService extends JobService {

    private final static String TAG = "LocalNotificationsJob";

    /**
     * One and two minutes become 60 and 120 seconds, which easily fit the int cast that
     * executionWindow needs.
     */
    private final static int remindWindowStartSeconds = (int) TimeUnit.MINUTES.toSeconds(1);
    private final static int remindWindowEndSeconds = (int) TimeUnit.MINUTES.toSeconds(2);
    private final static int rateWindowStartSeconds = (int) TimeUnit.MINUTES.toSeconds(1);
    private final static int rateWindowEndSeconds = (int) TimeUnit.MINUTES.toSeconds(2);

    static final JobTrigger remindApplyLwTrigger;
    static final JobTrigger rateAppTrigger;

    static {
        // executionWindow(60, 120) lets a job run any time from 60 to 120 seconds after
        // scheduling; both triggers get the same window.
        remindApplyLwTrigger = Trigger.executionWindow(remindWindowStartSeconds, remindWindowEndSeconds);
        rateAppTrigger = Trigger.executionWindow(rateWindowStartSeconds, rateWindowEndSeconds);
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.d(TAG, "onStartJob");
        String tag = job.getTag();

        // Equals is called on the constant, so a null tag gives false for both flags and no
        // notification is shown.
        boolean remind = "job_notify_remind_apply_lw".equals(tag);
        boolean rate = "job_notify_rate_app".equals(tag);

        if (remind) {
            showRemindApplyLwNotification();
        } else if (rate) {
            showRateAppNotification();
        }
        // Returning false tells the dispatcher the work is done within this call, so no later
        // jobFinished call is expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        Log.d(TAG, "onStopJob");
        // Answers whether this job should be retried.
        return false;
    }

    private void showRemindApplyLwNotification() {
        Log.d(TAG, "showRemindApplyLwNotification");
        Context context = getApplication();

        // The reminder is posted only while the helper reports the live wallpaper as not applied;
        // otherwise the method returns before building anything.
        boolean notApplied = WallpaperHelper.isLiveWallpaperNotApplied(context);
        if (!notApplied) {
            Log.d(TAG, "showRemindApplyLwNotification - Wallpaper applied. Skipping.");
            return;
        }

        Intent intent = new Intent(context, Main.class);
        // NEW_TASK is needed to start an activity from a non-activity context, and with CLEAR_TASK
        // it makes Main the root of a fresh task, dropping activities already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 5 keeps this PendingIntent apart from the rate one, which uses 6.
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and refreshes its extras, and
        // FLAG_IMMUTABLE stops the receiver from changing the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                5,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Local Notifications");
        // Channels exist only from API 26 on, and creating a channel again with the same id does
        // not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("local_notifications", "Local Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId("local_notifications");
        }
        mBuilder.setContentTitle("Message from your Animated Wallpaper")
                .setContentText("Your home screen belongs to me ^_^!!! No, seriously, don't forget to apply your free live wallpaper")
                .setSmallIcon(R.drawable.ic_stat_default)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Id 2 belongs to the apply reminder, so a repeat replaces the one already shown.
        notificationManager.notify(2, mBuilder.build());
    }

    private void showRateAppNotification() {
        Log.d(TAG, "showRateAppNotification");
        Context context = getApplication();

        // The tap opens the app's page in the store.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK is required because the store activity is started from a service rather than an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 6 differs from the reminder's 5, so the two PendingIntents are not merged
        // into one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                6,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id given here matches the channel created below on O and later; on older
        // versions it has no effect.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "local_notifications");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("local_notifications", "Local Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        mBuilder.setContentTitle("Enjoying your Animated Wallpaper?")
                .setContentText("Rate us in the store, it only takes a second")
                .setSmallIcon(R.drawable.ic_stat_default)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The fixed id 3 keeps the rate reminder apart from the apply reminder.
        notificationManager.notify(3, mBuilder.build());
    }

}
