/*
 * Runs a started service that watches the telephony call state. When a call rings, it shows an
 * overlay ringing animation; when the call ends or is dismissed, it closes the animation and may
 * open a call-end dialog activity. onStartCommand first promotes the service to the foreground on
 * Android 8 and later. It then registers one state observer, a TelephonyCallback on Android 12 and
 * later or a PhoneStateListener earlier, and both forward IDLE, OFFHOOK and RINGING to shared
 * handlers. Those handlers share the inCall and isRinging flags to turn the state sequence into
 * show, close and dialog steps. Static helpers start the service with an action, or send a local
 * broadcast that unregisters the observer and stops the service.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.helper.FirebaseEventsHelper;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.WallpaperDiskManager;
import com.privolor.livewallpaper.helper.WallpaperDownloadState;
import com.privolor.livewallpaper.util.EventsConstants;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Listens to {@link TelephonyManager} phone state changes to show a call screen animation
 */
public class PhoneCallService extends Service {
    /**
     * Used only below Android 12; it stays null until onStartCommand first registers one, and that
     * null check is what stops repeat starts from registering a second listener.
     */
    private PhoneCallListener phoneListener = null;
    /**
     * The Android 12+ counterpart of phoneListener, with the same null-means-unregistered rule.
     */
    private WaveTelephonyCallback telephonyCallback = null;
    /**
     * Set on OFFHOOK and cleared on IDLE, so it also covers outgoing calls that never rang.
     */
    private boolean inCall = false;
    /**
     * Set only after a ringing animation attempt, and cleared on OFFHOOK or IDLE.
     */
    private boolean isRinging = false;


    private RingingAnimation ringingAnimation;
    private FirebaseEventsHelper eventsHelper;
    /**
     * Holds in-flight animation downloads so onDestroy can dispose them before the animation they
     * would update is released.
     */
    private final CompositeDisposable downloads = new CompositeDisposable();

    /**
     * Registered through LocalBroadcastManager in onCreate, so only broadcasts sent inside this
     * process, such as the one from stopPhoneListener, reach it.
     */
    private BroadcastReceiver disableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("PhoneCallService", "disableCallerReceiver - app " + context.getPackageName() + " intent " + intent);
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (StringUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                case "com.privolor.action.DISABLE_PHONE_LISTENER":
                    unregisterPhoneListener();
                    // The observer is removed first so no call-state event arrives while the
                    // service is shutting down; passing true to stopForeground also removes the
                    // notification.
                    stopForeground(true);
                    stopSelf();
                    break;
            }
        }
    };

    /**
     * Unregisters whichever listener type this SDK level uses.
     */
    private void unregisterPhoneListener() {
        // Which field is populated depends on the same SDK split used in onStartCommand, so only
        // the matching one is checked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (telephonyCallback != null) {
                ((TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE)).unregisterTelephonyCallback(telephonyCallback);
            }
        } else {
            if (phoneListener != null) {
                ((TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    private class PhoneCallListener extends PhoneStateListener {
        private boolean active = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // The number passed by the legacy listener at IDLE is stored as the last call
                    // number before the dialog logic runs, so a dialog opened from onCallIdle can
                    // read it.
                    CallerSettings.setLastCallNumber(getApplicationContext(), incomingNumber);
                    onCallIdle();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    onCallOffhook();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    onCallRinging();
                    break;
                default:
                    Log.d("PhoneCallService", "UNKNOWN_STATE: " + state);
                    break;
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.S)
    private class WaveTelephonyCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        /* The phone number of the incoming call, if known. */
        private String incomingNumber;

        /**
         * The number is taken once from the start intent and is reused for every later state
         * change until a RESTART action replaces this callback.
         */
        public WaveTelephonyCallback(String incomingNumber) {
            this.incomingNumber = incomingNumber;
        }

        @Override
        public void onCallStateChanged(int state) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // A missing number is stored as an empty string rather than null.
                    CallerSettings.setLastCallNumber(getApplicationContext(), incomingNumber == null ? "" : incomingNumber);
                    onCallIdle();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    onCallOffhook();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    onCallRinging();
                    break;
                default:
                    Log.d("PhoneCallService", "UNKNOWN_STATE: " + state);
                    break;
            }
        }
    }

    private void closeRingingAnimation() {
        // Other components are told to close their ringing UI before the overlay is hidden.
        // Callers invoke this without checking whether anything was shown.
        sendBroadcast(new Intent("closeRinging"));
        ringingAnimation.hide();
    }

    private void onAnimationDownloaded(String id, WallpaperDownloadState downloadState) {
        // Intermediate states that are neither completed nor failed are ignored; the animation
        // switches only once the download completes.
        if (downloadState.isCompleted()) {
            ringingAnimation.setAnimation(getResources(), id);
        } else if (downloadState.isFailed()) {
            Log.w("PhoneCallService", "switchRingingAnimation - Error downloading " + id);
        }
    }

    private static void logDownloadError(Throwable throwable) {
        Log.e("PhoneCallService", "switchRingingAnimation", throwable);
    }

// --------------------------------------------------------------------- Callback methods

    private void onCallIdle() {
        Log.d("PhoneCallService", "onCallStateChanged: CALL_STATE_IDLE");
        // Example of an answered call: RINGING sets isRinging and shows the animation; OFFHOOK
        // clears isRinging, sets inCall and closes it; IDLE then enters only this branch and opens
        // the dialog once. A missed call goes RINGING then IDLE and is handled by the second
        // branch instead.
        if (inCall) {
            Log.d("PhoneCallService", "call stopped");
            inCall = false;
            closeRingingAnimation();
            showAfterCallDialog();
        }
        if (isRinging) {
            Log.d("PhoneCallService", "call dismissed");
            isRinging = false;
            closeRingingAnimation();
            showAfterCallDialog();
        }
    }
    private void onCallOffhook() {
        // A repeated OFFHOOK during the same call is ignored, so the close broadcast is sent once.
        if (!inCall) {
            Log.d("PhoneCallService", "onCallStateChanged: CALL_STATE_OFFHOOK");
            isRinging = false;
            inCall = true;
            closeRingingAnimation();
        }
    }
    private void onCallRinging() {
        Log.d("PhoneCallService", "onCallStateChanged: CALL_STATE_RINGING");
        // Repeated RINGING events while already ringing do not show the animation again.
        if (!isRinging) {
            Log.d("PhoneCallService", "onCallStateChanged: CALL_STATE_RINGING");
            // skip the animation while the device is already in a call
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // This returns before isRinging is set, so a second incoming call during an active
            // call leaves the flag false and the later IDLE is handled by the inCall branch.
            if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
                return; // skip animation
            }
            showRingingAnimation();
            isRinging = true;
        }
    }

// --------------------------------------------------------------------- Dialogs show

    private boolean shouldShowCallAnimationPromo() {
        // Always false, so in showAfterCallDialog the promo branch is never taken and
        // showEndDialog alone decides the dialog.
        return false;
    }

    private void showAfterCallDialog() {
        Context context = getApplicationContext();

        // The Draw Over other apps runtime permission only exists from Marshmallow on
        boolean overlayPermissionGranted = true;
        // Below Android 6 the permission is treated as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlayPermissionGranted = Settings.canDrawOverlays(context);
        }

        boolean showAnimation = CallerSettings.isCallScreenEnabled(context) && overlayPermissionGranted;
        boolean showEndDialog = CallerSettings.isCallEndDialogEnabled(context);

        Intent intent = null;
        // Example: call screen off and end dialog on gives CallEndDialog; both off leaves the
        // intent null and nothing starts.
        if (!showAnimation && shouldShowCallAnimationPromo()) {
            // Show promo as part of after call dialog
            intent = new Intent(getApplicationContext(), FirstTimeCallEndDialog.class);
            intent.putExtra("extra_continue_to_call_end_dialog", true);
            intent.putExtra("extra_source", EventsConstants.OpenLocation.AFTER_CALL);
        } else if (showEndDialog) {
            intent = new Intent(getApplicationContext(), CallEndDialog.class);
        }

        if (intent != null) {
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getApplicationContext().startActivity(intent);
        }
    }

    private void showRingingAnimation() {
        boolean overlayPermissionGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlayPermissionGranted = Settings.canDrawOverlays(getApplicationContext());
        }
        // The permission is checked before the setting, and the shown event is sent only when
        // show() reports that the overlay actually appeared.
        if (!overlayPermissionGranted) {
            Log.d("PhoneCallService", "showRingingAnimation - Missing draw overlays permission. Skipping.");
            return;
        }

        if (!CallerSettings.isCallScreenEnabled(getApplicationContext())) {
            Log.d("PhoneCallService", "showRingingAnimation - Call screen animation disabled. Skipping.");
            return;
        }

        if (ringingAnimation.show()) {
            eventsHelper.sendCallScreenShownEvent();
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel() {
        // This runs on every onStartCommand; the platform keeps one channel per ID, so repeat
        // calls do not add channels.
        String channelId = "caller";
        NotificationChannel chan = new NotificationChannel(channelId,
               "Call Screen Notifications", NotificationManager.IMPORTANCE_MIN);
       chan.setLightColor(Color.BLUE);
        chan.setImportance(NotificationManager.IMPORTANCE_MIN);
       chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        return channelId;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients control it through intents and the
        // local broadcast.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("PhoneCallService", "onCreate");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.privolor.action.DISABLE_PHONE_LISTENER");
        // The receiver and ringingAnimation are set up here because the observer callbacks and the
        // stop broadcast use them and can arrive any time after onStartCommand.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(disableReceiver, filter);
        eventsHelper = new FirebaseEventsHelper(getApplicationContext());
        ringingAnimation = new RingingAnimation(
                (WindowManager) getSystemService(WINDOW_SERVICE),
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                WallpaperDiskManager.getAppsDir(this, ""));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown runs roughly in reverse of setup: stop receiving stop requests and call states,
        // cancel downloads, then release the animation they would have updated.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(disableReceiver);
        unregisterPhoneListener();
        downloads.dispose();
        ringingAnimation.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("PhoneCallService", "onStartCommand - service started");

        // A service launched through startForegroundService must call startForeground soon after.
        // If that fails, the service stops itself and returns START_NOT_STICKY so the system does
        // not recreate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Notification notification = new NotificationCompat.Builder(this, createNotificationChannel())
                        .setSmallIcon(R.drawable.ic_stat_default)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.caller_themes_caller_animations))
                        .build();
                // Android 14 and later require a foreground service type when calling
                // startForeground, so the special-use type is passed there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    startForeground(FOREGROUND_ID, notification,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                } else {
                    startForeground(FOREGROUND_ID, notification);
                }
            } catch (Exception e) {
                Log.e("PhoneCallService", "onStartCommand - Failed to start foreground", e);
                FirebaseHelper.logException(e);
                stopSelf();
                return START_NOT_STICKY;
            }
        }

        TelephonyManager telephonyManager = ((TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE));
        String incomingNumber = null;
        // The intent is null when the system restarts this sticky service, and the number then
        // stays null.
        if (intent != null && intent.getExtras() != null) {
            incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        }

        // The null checks make repeated starts keep the existing registration; only the RESTART
        // action below replaces it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // since Android 12 we must use TelephonyCallback instead of PhoneStateListener
            if (telephonyCallback == null) {
                telephonyCallback = new WaveTelephonyCallback(incomingNumber);
                // If registration throws, the field is still non-null, so later plain starts will
                // not retry; only RESTART registers again.
                try {
                    telephonyManager.registerTelephonyCallback(getMainExecutor(), telephonyCallback);
                } catch (Exception e) {
                    Log.e("PhoneCallService", "onStartCommand", e);
                    FirebaseHelper.logException(e);
                }
            }
        } else if (phoneListener == null) {
            phoneListener = new PhoneCallListener();
            try {
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {
                Log.e("PhoneCallService", "onStartCommand", e);
                FirebaseHelper.logException(e);
            }
        }

        if (intent != null) {
            String action = intent.getAction();
            if (StringUtils.isNotEmpty(action)) {
                switch (action) {
                    // The old observer is unregistered before a new one is built with the current
                    // intent's number, so there is never more than one registered at a time.
                    case "com.privolor.action.RESTART_PHONE_LISTENER": {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (telephonyCallback != null) {
                                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                            }
                            telephonyCallback = new WaveTelephonyCallback(incomingNumber);
                            try {
                                telephonyManager.registerTelephonyCallback(getMainExecutor(), telephonyCallback);
                            } catch (Exception e) {
                                FirebaseHelper.logException(e);
                            }
                        } else {
                            if (phoneListener != null) {
                                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
                            }
                            phoneListener = new PhoneCallListener();
                            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                        }
                        break;
                    }
                    // Both actions reload the configured animation, and they do so only while the
                    // call screen feature is enabled.
                    case "com.privolor.action.START_PHONE_LISTENER":
                    case "com.privolor.action.RING_ANIMATION_SWITCH": {
                        if (CallerSettings.isCallScreenEnabled(getApplicationContext())) {
                            prepareRingingAnimation();
                        }
                        break;
                    }
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent is handled above.
        return START_STICKY;
    }

    public static void startPhoneListener(Context context) {
        startWithAction(context, "com.privolor.action.START_PHONE_LISTENER");
    }

    public static void restartPhoneListener(Context context) {
        startWithAction(context, "com.privolor.action.RESTART_PHONE_LISTENER");
    }

    /**
     * A local broadcast only reaches a running instance in this process; if the service is not
     * running, nothing happens.
     */
    public static void stopPhoneListener(Context context) {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.privolor.action.DISABLE_PHONE_LISTENER"));
    }

    public static void switchRingAnimation(Context context) {
        startWithAction(context, "com.privolor.action.RING_ANIMATION_SWITCH");
    }

    public static void startWithAction(Context context, String action) {
        Intent intent = new Intent(context, PhoneCallService.class);
        // An empty action leaves the intent without one, so onStartCommand only ensures foreground
        // mode and registration.
        if (StringUtils.isNotEmpty(action)) {
            intent.setAction(action);
        }

        try {
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e) {
            // On Android 12 and later, a foreground start refused because the app is in the
            // background is logged and swallowed; any other exception is logged and rethrown to
            // the caller.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && e instanceof ForegroundServiceStartNotAllowedException) {
                Log.e("PhoneCallService", "startService - ForegroundServiceStartNotAllowedException: Cannot start foreground service from background", e);
                FirebaseHelper.logException(e);
            } else {
                Log.e("PhoneCallService", "startService - Exception starting service", e);
                FirebaseHelper.logException(e);
                throw e;
            }
        }
    }

// --------------------------------------------------------------------- Download logic

    private void prepareRingingAnimation() {
        // The ID is read at call time, so a RING_ANIMATION_SWITCH start after the setting changes
        // loads the new animation.
        String callScreenId = CallerSettings.getCallScreenId(getApplicationContext());

        if (CallScreenDownloadHelper.isDownloaded(getApplicationContext(), callScreenId)) {
            ringingAnimation.setAnimation(getResources(), callScreenId);
        } else {
            // download first, then set the animation
            downloads.add(CallScreenDownloadHelper.download(getApplicationContext(), callScreenId).subscribe(
                    downloadState -> onAnimationDownloaded(callScreenId, downloadState),
                    e -> logDownloadError(e)
            ));
        }
    }

    private static final int FOREGROUND_ID = 1337;
}
