package com.privolor.keyboard.theme.supercolor.newnotifications;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Started by the job service. After a short delay it shows the latest due notification and
 * finishes.
 */
public class InvisibleActivity extends Activity{

    private Handler handler;
    boolean resumed; //indicates if the activity is currently resumed

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onResume() {
        Log.d(InvisibleActivity.class.getSimpleName(), "onResume");
        super.onResume();
        resumed = true;
        // During the 400 ms delay, onPause (for example the screen turning off) clears resumed,
        // and then nothing is shown and finish is not called.
        handler.postDelayed(() -> {
            if (resumed) {
                Log.d(InvisibleActivity.class.getSimpleName(), "Screen on. Setup view.");
                showNotificationIfDue();
                finish();
            } else {
                Log.d(InvisibleActivity.class.getSimpleName(), "Screen off. Skip setup.");
            }
        }, 400);
    }

    @Override
    protected void onPause() {
        Log.d(InvisibleActivity.class.getSimpleName(), "onPause");
        super.onPause();
        resumed = false;
    }

    public void showNotificationIfDue() {
        NotificationSet notificationSet = CustomNotificationsDailyChecker.loadNotificationSet(this);

        // A reccurence of 0 turns display off. This also covers an empty store.
        boolean isRecurring = notificationSet.reccurence != 0;
        if (!isRecurring) {
            Log.d("CustomNotificationsTag", "No recurrence. Skipping.");
            return;
        }

        int currentIteration = NotificationPrefs.getIteration(this);
        // Iterations run from 1 to reccurence. With 3, the fourth iteration stops display.
        if (currentIteration > notificationSet.reccurence) {
            Log.d("CustomNotificationsTag", "recurrence exceeded");
            return;
        }

        long currentTimeMills = System.currentTimeMillis();
        // This call can itself end a cycle, resetting the day and raising the iteration.
        ArrayList<CustomNotification> notifications = CustomNotificationsDailyChecker.getTodaysNotifications(this);

        ArrayList<CustomNotification> notificationsToShow = new ArrayList<>();

        if (notifications == null || notifications.size() <= 0) {//nothing saved or nothing for today
            Log.d(InvisibleActivity.class.getSimpleName(), "handleNotif - no notifications found today");
            finish();
            return;
        }

        for (CustomNotification notif : notifications) {
            //now check if for each notification, if the time for it has passed
            DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");
            //notif.time - is the time given in the json from server - HH:mm format
            DateTime dt = new DateTime(DateTimeZone.getDefault());  // set to system default time zone
            //get today Date
            String todayDate = dt.getDayOfMonth() + "/" + dt.getMonthOfYear() + "/" + dt.getYear();
            //today date + notif.time time - has passed or not in the current moment - IF PASSED -> SHOW IT TO USER
            DateTime notifDt = formatter.parseDateTime(todayDate + " " + notif.time);
            // The time is parsed in the default time zone. A notification is due only when the
            // clock is strictly past today's date joined with its HH:mm time.
            long notifTimeMills = notifDt.getMillis();
            if (currentTimeMills > notifTimeMills) {
                //add to list of notifications to display
                notificationsToShow.add(notif);
            }
        }
        Log.d("CustomNotificationsTag", "notificationsToShow: " + notificationsToShow.size());
        if (notificationsToShow.size() == 0) {
            Log.d("CustomNotificationsTag", "handleNotif - nothing to show. Skipping.");
            finish();
            return;
        }

        int notifIndex;
        // Only the last due entry in list order is considered. Earlier due entries are not shown
        // on this pass.
        if (notificationsToShow.size() > 1) {
            //more then one notifications, put the last one as the one to show (last one from the list)
            notifIndex = notificationsToShow.size() - 1;
            Log.d("CustomNotificationsTag", "handleNotif - more then one notification, showing the last one");
        } else {
            notifIndex = 0;
        }
        CustomNotification notif = notificationsToShow.get(notifIndex);

        // Entries with an unknown type, and app_screen entries with an unknown action, are skipped
        // rather than shown.
        boolean unknownType = !CustomNotification.TYPES.contains(notif.type);
        boolean unknownAction = CustomNotification.TYPE_SCREEN_APP.equals(notif.type) &&
                !CustomNotification.ACTIONS.contains(notif.action);
        if (notif.shown) {
            Log.d("CustomNotificationsTag", "handleNotif - Already shown. Skipping.");
        } else if (unknownType) {
            Log.d("CustomNotificationsTag", "handleNotif - Unknown type " + notif.type + ". Skipping.");
        } else if (unknownAction) {
            Log.d("CustomNotificationsTag", "handleNotif - Unknown action " + notif.action + ". Skipping.");
        } else {//everything ok - fire notification
            Log.d("CustomNotificationsTag", "handleNotif - Showing notification");
            NotificationPrefs.showNotification(this, notif, 2);
        }
        finish();
    }
}
