/*
 * Keeps the stored notification set current and tracks which day and pass of it the device is on.
 * On a broadcast, requestNotifications fetches the set from the server at most once a day, unless
 * the fetch is forced or nothing is stored. A successful answer stamps the update time and goes to
 * handleNotificationData. That method stores a set with a new id and restarts at day 0, iteration
 * 1, or else moves the day on by one. getTodaysNotifications returns the stored entries for the
 * current day, and when no later day remains it starts the next iteration.
 */
package com.privolor.keyboard.theme.supercolor.newnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.privolor.keyboard.data.ConfigManager;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.helper.DeviceInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class CustomNotificationsDailyChecker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing intent counts as no force flag.
        boolean forceUpdate = intent != null ?
                intent.getBooleanExtra("extra_force_update", false) : false;
        requestNotifications(context, forceUpdate);
    }

    public void requestNotifications(Context context, boolean forceUpdate) {
        Log.d("CustomNotifDailyChecker", "doRequest");

        long lastUpdateMillis = NotificationPrefs.getLastUpdateMillis(context);//long time when it was last updated

        //get current timestamp
        long currTimeStamp = System.currentTimeMillis(); //get the current time in milliseconds

        // Example: last update at 09:00 yesterday and now 08:59 gives 23h59m, under one day, so no
        // fetch unless forced or nothing is stored.
        boolean updatedMoreThenDayAgo = (currTimeStamp - lastUpdateMillis) >= TimeUnit.DAYS.toMillis(1);
        // True before the first successful fetch, since the stored default has no notification
        // list.
        boolean noNotificationSet = loadNotificationSet(context).notifications == null;
        boolean shouldUpdate = forceUpdate || updatedMoreThenDayAgo || noNotificationSet;

        if(!shouldUpdate) {
            Log.d("CustomNotifDailyChecker", "doRequest - Already updated earlier today. Skipping.");
            return;
        }

        String caller = ConfigManager.get().installedThemesString(context);
        ApiClient.createService(ApiClient.ApiService.class)
                .fetchNotificationSet(DeviceInfo.getDeviceId(context), caller)
                .enqueue(new Callback<NotificationSet>() {

            @Override
            public void onResponse(Call<NotificationSet> call, Response<NotificationSet> response) {
                // Non-2xx answers leave the update time unchanged, so the next broadcast tries
                // again; onFailure likewise only logs.
                if (!response.isSuccessful()) {
                    Log.d("CustomNotifDailyChecker", "doRequest - onResponse error code" + response.code());
                    return;
                }

                // Stamped before handling, so even an empty body counts as this day's update.
                NotificationPrefs.setLastUpdateMillis(context, System.currentTimeMillis());
                handleNotificationData(context, response.body()); //if status=200 response contains template
            }

            @Override
            public void onFailure(Call<NotificationSet> call, Throwable t) {
                Log.d("CustomNotifDailyChecker", "onFailure", t);
            }
        });

    }

    public void handleNotificationData(Context context, NotificationSet responseNotificationSet){
        // A null body falls into the else branch and still moves the day on.
        if(responseNotificationSet != null && hasNotificationSetChanged(responseNotificationSet.set_id, context)) {
            Log.d("CustomNotifDailyChecker", "handleTheData - notifications changed. Reset to day 0."
                    + " Set iteration to 1. Total iterations " + responseNotificationSet.reccurence);

            // Day 0 and iteration 1 are set before saving, so getTodaysNotifications starts the
            // new set from its first day.
            NotificationPrefs.setDay(0, context);
            NotificationPrefs.setIteration(1, context);

            //save the newly fetched notif set
            saveNotificationSet(context, responseNotificationSet);
        }
        else{
            int prevDay = NotificationPrefs.getDay(context);
            int newDay = prevDay + 1;
            // Each successful fetch of an unchanged set moves one day on; with the one-day
            // throttle that is about once a day, but forced updates also advance it.
            NotificationPrefs.setDay(newDay, context);

            Log.d("CustomNotifDailyChecker", "handleTheData - no changes to notifications."
                    + " Prev day " + prevDay + ", set current day " + newDay);
        }
    }

    public boolean hasNotificationSetChanged(String notificationSetId,  Context context) {
        // get the saved id, if first time ever, shared pref will have not_saved value in this variable
        String savedNotifId = MultiprocessPreferences.getInstance(context).getString("notifications_id", "not_saved");

        // The first run, still holding the not_saved default, counts as changed; after that, any
        // id different from the saved one does.
        return savedNotifId.equals("not_saved") || !notificationSetId.equals(savedNotifId);
    }

    public static void saveNotificationSet(Context context, NotificationSet notificationSet) {
        // Writes the whole set as JSON and its id under separate keys; loadNotificationSet reads
        // the JSON key back.
        Gson gson = new Gson();

        //save to shared prefs: serialized set of notifications
        NotificationPrefs.saveString(context, "notifications_saved", gson.toJson(notificationSet));
        //save to shared prefs: id for the set of notifs
        NotificationPrefs.saveString(context, "notifications_id", notificationSet.set_id);
    }

    /**
     * @param context - used for getting the shared prefs
     * @return the saved notifications scheduled for the current day
     */
    public static ArrayList<CustomNotification> getTodaysNotifications(Context context) {
        Log.d("CustomNotifDailyChecker", "getTodaysNotification");
        //provide the list
        ArrayList<CustomNotification> notifToday = new ArrayList<>();
        //get the data that has been saved, as json string and parse
        // Each day string is compared with the decimal form of the counter, so day "3" matches
        // counter 3.
        NotificationSet notificationSet = loadNotificationSet(context);
        // With no stored list, nothing is due and the day and iteration stay as they are.
        if (notificationSet.notifications == null) {
            return notifToday;
        }
        int currDay = NotificationPrefs.getDay(context);
        for (CustomNotification notif : notificationSet.notifications) {
            // compare the days
            if (notif.day.equals(String.valueOf(currDay))) {
                Log.d("CustomNotifDailyChecker", "found a notification for today : Notification type (for reconizing it):" + notif.type);
                notifToday.add(notif);
            }
        }
        if(notifToday.size() <= 0) {
            boolean containFutureNotification = false;
            for(CustomNotification notification: notificationSet.notifications) {
                // Days must be decimal integer strings; Integer.parseInt throws
                // NumberFormatException otherwise.
                if(Integer.parseInt(notification.day) > currDay) {
                    containFutureNotification = true;
                    break;
                }
            }
            // Example: days "1" and "4" with current day 2 leave day 4 ahead, so it waits; at
            // current day 5 nothing lies ahead and a new iteration starts.
            if(containFutureNotification) {
                Log.d("CustomNotifDailyChecker", "no_notif_for_today");
            }
            else {
                // The display code stops showing once the iteration exceeds the set's reccurence,
                // so this count limits how many passes run.
                NotificationPrefs.setDay(0, context);
                int currentIteration = NotificationPrefs.getIteration(context);
                NotificationPrefs.setIteration(currentIteration + 1, context);
                Log.d("CustomNotifDailyChecker", "increasing iteration, resetting the day");
                //now re-enable all of the notifs so that they can be re-shown
                NotificationSet updatedSet = loadNotificationSet(context);
                for(CustomNotification cn: updatedSet.notifications) {
                    cn.setShown(false);
                }
                // Clearing the shown flags and saving lets every entry appear again in the new
                // pass; this call still returns an empty list.
                saveNotificationSet(context, updatedSet);
            }
            return notifToday;
        }
        return notifToday;
    }

    public static NotificationSet loadNotificationSet(Context context) {
        Gson gson = new Gson();
        // The default is EMPTY serialized, so with nothing saved the result has a null
        // notification list and zero reccurence rather than being null.
        String savedNotifications = NotificationPrefs.getString(context, "notifications_saved", gson.toJson(NotificationSet.EMPTY));
        return gson.fromJson(savedNotifications, NotificationSet.class);
    }

}
