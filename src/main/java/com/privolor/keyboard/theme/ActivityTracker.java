/*
 * Holds a weak reference to the last resumed activity, so other code can show UI over it without
 * keeping it alive; a pause clears the reference only when the paused activity is the one held.
 */
package com.privolor.keyboard.theme;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Knows the activity that is resumed now, if any.
 */
public class ActivityTracker {

    private static WeakReference<Activity> resumed = new WeakReference<>(null);

    public static void onActivityResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    public static void onActivityPaused(Activity activity) {
        if (resumed.get() == activity) {
            resumed.clear();
        }
    }

    public static Activity getResumedActivity() {
        return resumed.get();
    }
}
