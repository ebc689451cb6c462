/*
 * Static accessors over MultiprocessPreferences for the custom notifications' progress counters
 * and free-form strings. showNotification posts a notification and then marks it shown in the
 * notification set that CustomNotificationsDailyChecker loads and saves. Because every value lives
 * in the shared store, reads here see what the checker and the caller settings wrote.
 */
package com.privolor.keyboard.theme.supercolor.newnotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.privolor.keyboard.theme.diamondanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;

/**
 * The custom notifications' progress (day, iteration, last update) and saved strings, kept in
 * MultiprocessPreferences, and the posting of a notification.
 */
public class NotificationPrefs {

    /**
     * Zero means no update has been recorded yet.
     */
    public static long getLastUpdateMillis(Context context) {
        return MultiprocessPreferences.getInstance(context).getLong("notifications_last_update", 0);
    }

    public static void setLastUpdateMillis(Context context, long millis) {
        MultiprocessPreferences.getInstance(context).edit().putLong("notifications_last_update", millis).apply();
    }

    /**
     * The day counter starts at 0 when nothing is stored.
     */
    public static int getDay(Context context) {
        return MultiprocessPreferences.getInstance(context).getInt("notifications_day", 0);
    }

    /**
     * The argument order here is value before context, unlike the timestamp and string setters.
     */
    public static void setDay(int day, Context context) {
        MultiprocessPreferences.getInstance(context).edit().putInt("notifications_day", day).apply();
    }

    /**
     * The iteration counter starts at 1, not 0, when nothing is stored.
     */
    public static int getIteration(Context context) {
        return MultiprocessPreferences.getInstance(context).getInt("notifications_iteration", 1);
    }

    public static void setIteration(int iteration, Context context) {
        MultiprocessPreferences.getInstance(context).edit().putInt("notifications_iteration", iteration).apply();
    }

    /**
     * Any key may be used, so callers must avoid the keys of the counters here and of
     * CallerSettings, which share the same file.
     */
    public static String getString(Context context, String key, String defValue) {
        return MultiprocessPreferences.getInstance(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        MultiprocessPreferences.getInstance(context).edit().putString(key, value).apply();
    }

    /**
     * Posts the notification's title and subtitle under the given id; a tap opens Main. The
     * notification is then marked shown in the saved set, so it is not posted again.
     */
    public static void showNotification(Context context, CustomNotification notification, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; the channel is created again on each
        // post, which the platform allows for an existing id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("custom_notifications",
                    "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, Main.class);
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TOP
        // brings an existing Main forward instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the notification id as the request code gives each id its own PendingIntent.
        // UPDATE_CURRENT refreshes an existing one, and IMMUTABLE stops others from filling in the
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Posting with an id that is already showing replaces that notification; auto cancel
        // dismisses it when tapped.
        manager.notify(id, new NotificationCompat.Builder(context, "custom_notifications")
                .setSmallIcon(R.drawable.ic_stat_default)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getSubtitle())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());

        // The saved set is loaded and written back after posting, so the flag lands on the stored
        // copy and not only on the passed object.
        NotificationSet set = CustomNotificationsDailyChecker.loadNotificationSet(context);
        // When the saved set has no list, nothing is written back.
        if (set.notifications != null) {
            for (CustomNotification saved : set.notifications) {
                // Entries match by notif_id rather than by identity, since the passed notification
                // may be a different instance; every entry with that id is marked.
                if (saved.notif_id.equals(notification.notif_id)) {
                    saved.setShown(true);
                }
            }
            CustomNotificationsDailyChecker.saveNotificationSet(context, set);
        }
    }
}
