/*
 * Thin wrapper over one named SharedPreferences file opened in multi-process mode, shared by the
 * caller settings and the notification prefs.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one preferences store that the call screen and the notifications share.
 */
public class MultiprocessPreferences {

    private final SharedPreferences preferences;

    private MultiprocessPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Builds a new wrapper on each call. It goes through the application context, so no activity
     * is held, and every instance wraps the same named file.
     */
    public static MultiprocessPreferences getInstance(Context context) {
        return new MultiprocessPreferences(context.getApplicationContext()
                .getSharedPreferences("multiprocess_preferences", Context.MODE_MULTI_PROCESS));
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * Changes take effect only after the caller applies or commits the returned editor; every
     * setter in the shown code uses apply.
     */
    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }
}
