package com.privolor.keyboard.theme.supercolor.newnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * This listener listens for the user to unlock the phone (return to the normal state from the lock screen)
 */
public class NewPhoneWakeListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on each unlock and applies the same recurrence, day and time checks as
        // InvisibleActivity.
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

            NotificationSet notificationSet = CustomNotificationsDailyChecker.loadNotificationSet(context);

            // A reccurence of 0, including an empty store, shows nothing.
            boolean isRecurring = notificationSet.reccurence != 0;
            if (!isRecurring) {
                return;
            }

            int currentIteration = NotificationPrefs.getIteration(context);
            if (currentIteration > notificationSet.reccurence) {
                Log.d("CustomNotificationsTag", "recurrence exceeded");
                return;
            }

            long currentTimeMills = System.currentTimeMillis();
            ArrayList<CustomNotification> notifications = CustomNotificationsDailyChecker.getTodaysNotifications(context);

            ArrayList<CustomNotification> notificationsToShow = new ArrayList<>();

            if(notifications.size() <= 0){//nothing saved or nothing for today
                return;
            }

            for(CustomNotification notif : notifications){
                //now check if for each notification, if the time for it has passed
                DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");
                //notif.time - is the time given in the json from server - HH:mm format
                DateTime dt = new DateTime( DateTimeZone.getDefault() );  // set to system default time zone
                //get today Date
                String todayDate = dt.getDayOfMonth() + "/" + dt.getMonthOfYear() + "/" + dt.getYear();
                //today date + notif.time time - has passed or not in the current moment - IF PASSED -> SHOW IT TO USER
                DateTime notifDt = formatter.parseDateTime(todayDate + " " + notif.time);
                long notifTimeMills = notifDt.getMillis();
                if(currentTimeMills > notifTimeMills){
                    //add to list of notifications to display
                    notificationsToShow.add(notif);
                }
            }
            Log.d("CustomNotificationsTag", "notificationsToShow: " + notificationsToShow.size());
            if(notificationsToShow.size() == 0){
                return;
            }

            if(notificationsToShow.size() == 1){
                //only one notification - just show it
                CustomNotification notif = notificationsToShow.get(0);
                if(!notif.shown) {
                    Log.d("CustomNotificationsTag", "one notification, showing:");
                    NotificationPrefs.showNotification(context, notif, 2);
                }
            }
            // These are separate ifs, but a size of 1 and a size above 1 never both match.
            if(notificationsToShow.size() > 1){
                //more then one notifications, put the last one as the one to show (last one from the list)
                CustomNotification notif = notificationsToShow.get(notificationsToShow.size() - 1);
                if(!notif.shown) {
                    NotificationPrefs.showNotification(context, notif, 2);
                    Log.d("CustomNotificationsTag", "more then one notification, showing the last one");
                }
            }
            //now also mark those that were due as shown in the saved notification set
            NotificationSet freshNotificationSet = CustomNotificationsDailyChecker.loadNotificationSet(context);

            // The set is reloaded because getTodaysNotifications may have rewritten it. Every due
            // entry is marked, not only the one displayed, so skipped earlier entries do not
            // appear later.
            for(int k = 0; k < notificationsToShow.size(); k++) {
                String notifToShownId = notificationsToShow.get(k).notif_id;
                for (CustomNotification notif : freshNotificationSet.notifications) {
                    // Matching is by notif_id, so entries sharing an id are all marked.
                    if (notif.notif_id.equals(notifToShownId)) {
                        notif.setShown(true);
                    }
                }
            }
            //saving all of the notifications with the shown flags updated
            CustomNotificationsDailyChecker.saveNotificationSet(context, freshNotificationSet);
        }
    }
}
