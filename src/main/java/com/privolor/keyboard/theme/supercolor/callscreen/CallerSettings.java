/*
 * Static getters and setters for the caller features, each opening the shared
 * MultiprocessPreferences store on every call. Writes use apply, so they return before the value
 * reaches disk, while reads in this process see the new value at once.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;

/**
 * The caller settings: call screen on or off and which one, call-end dialog on or off, and the
 * number of the last call.
 */
public class CallerSettings {

    /**
     * Both switches default to off, so Main starts no phone listener until one of them is turned
     * on.
     */
    public static boolean isCallScreenEnabled(Context context) {
        return MultiprocessPreferences.getInstance(context).getBoolean("call_screen_enabled", false);
    }

    public static void setCallScreenEnabled(Context context, boolean enabled) {
        MultiprocessPreferences.getInstance(context).edit().putBoolean("call_screen_enabled", enabled).apply();
    }

    public static boolean isCallEndDialogEnabled(Context context) {
        return MultiprocessPreferences.getInstance(context).getBoolean("call_end_dialog_enabled", false);
    }

    public static void setCallEndDialogEnabled(Context context, boolean enabled) {
        MultiprocessPreferences.getInstance(context).edit().putBoolean("call_end_dialog_enabled", enabled).apply();
    }

    /**
     * Falls back to the id "default" when none has been chosen.
     */
    public static String getCallScreenId(Context context) {
        return MultiprocessPreferences.getInstance(context).getString("call_screen_id", "default");
    }

    public static void setCallScreenId(Context context, String id) {
        MultiprocessPreferences.getInstance(context).edit().putString("call_screen_id", id).apply();
    }

    /**
     * Returns an empty string, not null, before any call number has been stored.
     */
    public static String getLastCallNumber(Context context) {
        return MultiprocessPreferences.getInstance(context).getString("last_call_number", "");
    }

    public static void setLastCallNumber(Context context, String number) {
        MultiprocessPreferences.getInstance(context).edit().putString("last_call_number", number).apply();
    }
}
