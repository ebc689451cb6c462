/*
 * Tracks a daily reward in the private preferences file "wallpaper_stats". The day number counts
 * up from the first time any method asks for it, and a claim is stored as the day it was made, so
 * the claim lapses once the day number moves on. The static methods all read the same file, so
 * their results agree across callers. An instance only serves to cancel the reward notification.
 */
package com.privolor.livewallpaper.service.reward;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperHelper;

import java.util.concurrent.TimeUnit;

/**
 * The daily reward: its day, its wallpaper, whether today's is claimed, and its notification.
 */
public class WallpaperStats {

    /** The id of the daily reward's notification. */
    public static final int REWARD_NOTIFICATION_ID = 7;

    private final Context context;

    private WallpaperStats(Context context) {
        this.context = context;
    }

    public static WallpaperStats from(Context context) {
        // Keeps the application context, so a stored instance does not hold on to the calling
        // activity.
        return new WallpaperStats(context.getApplicationContext());
    }

    public void dismiss() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(REWARD_NOTIFICATION_ID);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("wallpaper_stats", Context.MODE_PRIVATE);
    }

    /** Day 1 is the first day the reward is looked at; each calendar day since adds one. */
    public static int getRewardDay(Context context) {
        SharedPreferences preferences = preferences(context);
        long now = System.currentTimeMillis();
        long firstDay = preferences.getLong("first_day", 0);
        if (firstDay == 0) {
            firstDay = now;
            preferences.edit().putLong("first_day", firstDay).apply();
        }
        // Counts whole 24-hour spans since the first call, rounded down: 36 hours after it, toDays
        // gives 1, so this returns day 2.
        return (int) TimeUnit.MILLISECONDS.toDays(now - firstDay) + 1;
    }

    public static RewardWallpaper getRewardWallpaper(Context context) {
        return new RewardWallpaper(WallpaperHelper.getLiveWallpaper(context).shortname, "claim_bell");
    }

    public static boolean isRewardClaimed(Context context) {
        // Before any claim the stored 0 matches no day of 1 or more, so the check is false.
        return preferences(context).getInt("claimed_day", 0) == getRewardDay(context);
    }

    public static void setRewardClaimed(Context context) {
        // Stores today's day number, which stops matching once getRewardDay reaches the next day.
        preferences(context).edit().putInt("claimed_day", getRewardDay(context)).apply();
    }

    /** The wallpaper given as reward, with the name of its icon drawable. */
    public static class RewardWallpaper {
        public final String shortname;
        public final String icon;

        RewardWallpaper(String shortname, String icon) {
            this.shortname = shortname;
            this.icon = icon;
        }
    }
}
