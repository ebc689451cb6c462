/*
 * Sends messages to the Android log at info level and exceptions, with stack trace, at error
 * level; nothing leaves the device.
 */
package com.privolor.keyboard.theme.utils;

import android.util.Log;

/**
 * Crash reporting. Firebase's crash back end is not reachable here, so reports go to the Android log.
 */
public class FirebaseHelper {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logException(Throwable throwable) {
        Log.e("FirebaseHelper", "logException", throwable);
    }
}
