/*
 * Reacts to three broadcasts. A custom disable action turns off both caller features in
 * CallerSettings and asks PhoneCallService to stop listening. Boot completion and replacement of
 * this app's package start the listener again, but only while the call screen or the call-end
 * dialog is still enabled. The three checks are independent `if`s, so an action matching none of
 * them does nothing.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privolor.keyboard.theme.utils.FirebaseHelper;

/**
 * This is a receiver that is started when the device boots, the app is updated or the caller is disabled
 */
public class CheckCallerActiveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CallerActiveReceiver", "onReceive - app " + context.getPackageName() + " intent " + intent);
        String action = intent.getAction();

        // Both settings are cleared before the stop request, so a later boot or app update finds
        // neither feature enabled and does not restart the listener.
        if ("com.privolor.action.DISABLE_CALLER".equals(action)) {
            CallerSettings.setCallScreenEnabled(context, false);
            CallerSettings.setCallEndDialogEnabled(context, false);
            FirebaseHelper.log("CallerActiveReceiver", "stopPhoneListenerService - INTENT_ACTION_DISABLE_CALLER");
            PhoneCallService.stopPhoneListener(context);
        }

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // Either feature alone is enough to restart the service, because the same listener
            // drives both the ringing animation and the call-end dialog.
            if (CallerSettings.isCallScreenEnabled(context) || CallerSettings.isCallEndDialogEnabled(context)) {
                FirebaseHelper.log("CallerActiveReceiver", "startService - ACTION_BOOT_COMPLETED");
                PhoneCallService.startPhoneListener(context);
            }
        }

        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            if (CallerSettings.isCallScreenEnabled(context) || CallerSettings.isCallEndDialogEnabled(context)) {
                FirebaseHelper.log("CallerActiveReceiver", "startService - ACTION_MY_PACKAGE_REPLACED");
                PhoneCallService.startPhoneListener(context);
            }
        }
    }
}
