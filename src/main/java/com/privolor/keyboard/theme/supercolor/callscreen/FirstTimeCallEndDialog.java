/*
 * Shows a dialog-styled activity after a call, filled with sample call details from
 * createCallInfo, that offers to dial the number or to turn on the call screen. onCreate builds
 * the CallInfo first. It then resolves the caller name if call permissions are already held, or
 * asks for them, and binds the views; the permission result later repeats the name loading and the
 * view setup. Turning on the call screen needs the overlay permission on Android 6.0 and above;
 * once it is held, the default call screen id is saved, the feature is enabled and the activity
 * finishes.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privolor.keyboard.theme.diamondanimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.StringUtils;

import org.joda.time.DateTime;

public class FirstTimeCallEndDialog extends FragmentActivity implements
        View.OnClickListener {

    private ImageView closeButton;
    private TextView missedCallText;
    private RelativeLayout callButtonLayout;
    private TextView callButtonText;
    private TextView callerIdText;
    private CallInfo callInfo;
    private TextView activateText;
    private TextView bestFeatureText;
    private boolean overlayChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_time_call_end_dialog);
        // Stretches the window to full width while its height follows the content, so the activity
        // appears as a strip rather than a full screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Touches outside the window do not finish the activity, so it closes only through the
        // close button or after the call screen settings are saved.
        setFinishOnTouchOutside(false);

        // Must run before loadCallerName and setupViews, both of which read callInfo.
        callInfo = createCallInfo();

        if (PermissionHelper.hasCallPermissions(this)) {
            loadCallerName();
        } else {
            // The answer arrives in onRequestPermissionsResult; until then setupViews shows the
            // sample name from createCallInfo.
            PermissionHelper.requestCallPermissions(this, 2365);
        }

        setupViews();
    }

    public void setupViews(){
        callButtonText = findViewById(R.id.call_button_textview);
        callButtonText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + "Roboto-Medium.ttf"));
        missedCallText = findViewById(R.id.missed_call);
        missedCallText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + "Oswald-Regular.ttf"));
        closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);
        callerIdText = findViewById(R.id.caller_id);
        callerIdText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + "Oswald-Medium.ttf"));
        // Shows whatever loadCallerName left in callerName, or the sample name when call
        // permissions were not held.
        callerIdText.setText(callInfo.callerName);
        activateText = findViewById(R.id.gotoactivate);
        activateText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + "Roboto-Medium.ttf"));
        callButtonLayout = findViewById(R.id.callButton);
        bestFeatureText = findViewById(R.id.best_feature);
        bestFeatureText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + "Roboto-Regular.ttf"));
        callButtonLayout.setOnClickListener(this);

        // The label keeps its layout text unless the call was missed; createCallInfo always sets
        // missed to false.
        if(callInfo.missed){
            missedCallText.setText("MISSED CALL");
        }

        // Replaces any click listener on this view, so taps on it go straight to the overlay
        // check.
        activateText.setOnClickListener(overlayPermissionClickListener);
    }

    private CallInfo createCallInfo() {
        CallInfo callInfo = new CallInfo();

        // Formats the current local time as hours, minutes and seconds, for example 14:05:09.
        callInfo.time = DateTime.now().toString("HH:mm:ss");
        callInfo.duration = "30";
        callInfo.callerName = "John";
        callInfo.phoneNumber = "555-21-442";
        callInfo.missed = false;

        return callInfo;
    }

    public void loadCallerName() {
        String phoneNumber = "";
        // The local number starts empty, so when StringUtils.isEmpty reports it empty the caller
        // name becomes the stored phone number, for example 555-21-442; otherwise the name is set
        // to an empty string.
        callInfo.callerName = StringUtils.isEmpty(phoneNumber) ? callInfo.phoneNumber : "";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnClose: {
                finish();
                break;
            }

            case R.id.callButton: {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call itself.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callInfo.phoneNumber));
                startActivity(callIntent);
                break;
            }
            case R.id.gotoactivate: {
                overlayPermissionClickListener.onClick(view);
                break;
            }
        }
    }

    /**
     * Requests the overlay permission if it is missing, otherwise saves the default theme and enables the call screen.
     */
    private final View.OnClickListener overlayPermissionClickListener = view -> {
        // Settings.canDrawOverlays exists only from API 23, where the overlay permission became a
        // runtime setting, so older devices go straight to saving.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(!Settings.canDrawOverlays(FirstTimeCallEndDialog.this)){
                Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // Returns without saving; onActivityResult only logs, so after granting, the user
                // must tap again to reach saveDefaultAndFinish.
                startActivityForResult(overlayIntent, 9777);
                return;
            }
        }

        saveDefaultAndFinish();
    };

    private void saveDefaultAndFinish() {
        // Writes the id, then the enabled flag, through the application context, and finishes only
        // after both are written.
        CallerSettings.setCallScreenId(getApplicationContext(), "default");
        CallerSettings.setCallScreenEnabled(getApplicationContext(), true);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("FirstTimeCallEndDialog", "onActivityResult - requestCode " + requestCode +
                " resultCode " + resultCode + " intent " + data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(permissions.length <= 0) {
            // If interaction with user is interrupted, the request can get cancelled and you receive empty arrays.
            Log.d("FirstTimeCallEndDialog", "onRequestPermissionsResult - empty result. Request may have been interrupted.");
        } else {
            // Asks PermissionHelper again instead of reading grantResults, and ignores
            // requestCode; if it reports permissions still missing, the shown name stays as it
            // was.
            if (PermissionHelper.hasCallPermissions(FirstTimeCallEndDialog.this)) {
                loadCallerName();
                // Runs again to push the new name into callerIdText; it also re-finds the views
                // and reapplies fonts and listeners.
                setupViews();
            }
        }
    }

    /**
     * Plain holder of one call's details; its public fields are written directly by createCallInfo
     * and loadCallerName.
     */
    public static final class CallInfo {
        public String phoneNumber;
        public String duration;
        public String time;
        public String callerName;
        public boolean missed = false;
    }
}
