/*
 * Exercises the caller features in a simulated Android runtime. It covers the receiver that starts
 * or stops the call listener service, the service's reaction to call states reported by the shadow
 * telephony manager, the download of call screens from the stub server, and the two dialogs shown
 * around calls. Settings are written through CallerSettings before each action. Results are read
 * back from the shadow application's queues of started services and activities, the window
 * manager's added views and the log.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.privolor.keyboard.theme.diamondanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.TestSupport;
import com.privolor.livewallpaper.data.WallpaperDiskManager;
import com.privolor.livewallpaper.helper.WallpaperDownloadState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantPhoneState() {
        // Granted for every test, so no test covers the case of the permission being missing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private void receive(String action) {
        // Calls the receiver directly with a bare intent of the given action, bypassing broadcast
        // delivery.
        new CheckCallerActiveReceiver().onReceive(app, new Intent(action));
    }

    private ServiceController<PhoneCallService> startService(Intent intent) {
        // Creates the service and delivers one start command with no flags and start id 1; the
        // controller is returned so later commands can follow.
        return Robolectric.buildService(PhoneCallService.class, intent).create().startCommand(0, 1);
    }

    private List<View> overlays() {
        // Views added through the window manager are the overlays the service draws over other
        // apps.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    @Test
    public void bootAndUpdateStartTheListenerOnlyWhenASettingIsOn() {
        // With both caller settings off by default, a boot broadcast starts nothing.
        receive(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(app).getNextStartedService());

        CallerSettings.setCallEndDialogEnabled(app, true);
        receive(Intent.ACTION_MY_PACKAGE_REPLACED);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PhoneCallService.class.getName(), started.getComponent().getClassName());

        // Running the started intent through the service puts it in the foreground with the
        // caller-animations text.
        PhoneCallService service = startService(started).get();
        assertEquals(app.getString(R.string.caller_themes_caller_animations),
                shadowOf(service).getLastForegroundNotification().extras.getString("android.text"));
    }

    @Test
    public void disableCallerTurnsBothSettingsOffAndStopsTheRunningService() {
        CallerSettings.setCallScreenEnabled(app, true);
        CallerSettings.setCallEndDialogEnabled(app, true);
        PhoneCallService service = startService(new Intent(app, PhoneCallService.class)).get();

        receive("com.privolor.action.DISABLE_CALLER");
        // Idling the main looper lets any work the receiver posted there finish before the
        // settings and the service are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(CallerSettings.isCallScreenEnabled(app));
        assertFalse(CallerSettings.isCallEndDialogEnabled(app));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void ringingShowsTheOverlayAndIdleClosesItAndOpensTheCallEndDialog() {
        // Overlay permission is granted and both settings are on, so ringing should draw the
        // overlay and idle should open the dialog.
        ShadowSettings.setCanDrawOverlays(true);
        CallerSettings.setCallScreenEnabled(app, true);
        CallerSettings.setCallEndDialogEnabled(app, true);
        Intent start = new Intent(app, PhoneCallService.class).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "555-0101");
        ServiceController<PhoneCallService> controller = startService(start);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Object first = shadowOf(telephony).getLastTelephonyCallback();
        // A restart action sent to the running service replaces its telephony callback, which the
        // next assertion checks by identity.
        controller.withIntent(new Intent(start).setAction("com.privolor.action.RESTART_PHONE_LISTENER")).startCommand(0, 2);
        assertNotSame(first, shadowOf(telephony).getLastTelephonyCallback());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "555-0101");
        assertEquals(1, overlays().size());
        // An event for the ringing call is expected in the log under the analytics helper's tag.
        assertFalse(ShadowLog.getLogsForTag("FirebaseEventsHelper").isEmpty());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "555-0101");
        assertTrue(overlays().isEmpty());
        // On idle, the number of the call that ended is kept for the call-end dialog to show.
        assertEquals("555-0101", CallerSettings.getLastCallNumber(app));
        assertEquals(CallEndDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ringingWithoutOverlayAccessShowsNothingAndOffhookThenIdleSkipsTheDialogWhenItIsOff() {
        // Without overlay access ringing adds no view, and with only the call screen on, the end
        // of the call opens no dialog.
        ShadowSettings.setCanDrawOverlays(false);
        CallerSettings.setCallScreenEnabled(app, true);
        startService(new Intent(app, PhoneCallService.class));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // No number is reported, so the last call number is left as the empty string.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, null);
        assertTrue(overlays().isEmpty());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);

        assertEquals("", CallerSettings.getLastCallNumber(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startDownloadsTheChosenCallScreenFromTheContentServer() throws Exception {
        CallerSettings.setCallScreenEnabled(app, true);
        // Call screens are saved in the apps folder; the start action downloads the one named
        // default there.
        File folder = WallpaperDiskManager.getAppsDir(app, "");
        AutoCloseable server = TestSupport.startServer();
        try {
            startService(new Intent(app, PhoneCallService.class).setAction("com.privolor.action.START_PHONE_LISTENER"));
            TestSupport.waitFor(() -> new File(folder, "default").isFile());

            List<WallpaperDownloadState> states = new ArrayList<>();
            // A name the server lacks yields two states, the second one failed; afterwards neither
            // the file nor its .part leftover remains.
            CallScreenDownloadHelper.download(app, "missing").subscribe(states::add);
            TestSupport.waitFor(() -> states.size() == 2);
            assertTrue(states.get(1).isFailed());
        } finally {
            server.close();
        }
        assertFalse(new File(folder, "missing").exists());
        assertFalse(new File(folder, "missing.part").exists());
    }

    @Test
    public void firstTimeDialogClosesDialsAndActivates() {
        // Overlay access is off at first, so the activate button only opens the overlay-permission
        // settings and leaves the call screen off.
        ShadowSettings.setCanDrawOverlays(false);
        FirstTimeCallEndDialog dialog = Robolectric.buildActivity(FirstTimeCallEndDialog.class).setup().get();
        // The dialog shows a fixed sample number and dials it as a tel: URI.
        assertEquals("555-21-442", ((TextView) dialog.findViewById(R.id.caller_id)).getText().toString());

        dialog.findViewById(R.id.callButton).performClick();
        Intent dial = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-21-442", dial.getDataString());

        dialog.findViewById(R.id.gotoactivate).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(dialog).getNextStartedActivity().getAction());
        assertFalse(CallerSettings.isCallScreenEnabled(app));

        ShadowSettings.setCanDrawOverlays(true);
        // A different id is set first to show that activating resets the chosen call screen to
        // default.
        CallerSettings.setCallScreenId(app, "other");
        dialog.findViewById(R.id.gotoactivate).performClick();
        assertTrue(CallerSettings.isCallScreenEnabled(app));
        assertEquals("default", CallerSettings.getCallScreenId(app));
        assertTrue(dialog.isFinishing());

        FirstTimeCallEndDialog closed = Robolectric.buildActivity(FirstTimeCallEndDialog.class).setup().get();
        closed.findViewById(R.id.btnClose).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void callEndDialogShowsTheLastNumberAndCallsBack() {
        // The call-end dialog reads its number from the setting the service writes when a call
        // ends.
        CallerSettings.setLastCallNumber(app, "555-0199");
        CallEndDialog dialog = Robolectric.buildActivity(CallEndDialog.class).setup().get();
        assertEquals("555-0199", ((TextView) dialog.findViewById(R.id.call_end_number)).getText().toString());

        dialog.findViewById(R.id.call_end_call_back).performClick();
        assertEquals("tel:555-0199", shadowOf(dialog).getNextStartedActivity().getDataString());
        assertTrue(dialog.isFinishing());
    }
}
