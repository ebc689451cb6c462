/*
 * Records the call-screen-shown event as an info log line that includes the package name captured
 * at construction; nothing is sent off the device.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;
import android.util.Log;

/**
 * Analytics events. Firebase's analytics back end is not reachable here, so events go to the
 * Android log.
 */
public class FirebaseEventsHelper {

    private final String packageName;

    public FirebaseEventsHelper(Context context) {
        packageName = context.getPackageName();
    }

    public void sendCallScreenShownEvent() {
        Log.i("FirebaseEventsHelper", "call_screen_shown app=" + packageName);
    }
}
