/*
 * Dialog-style activity that confirms a daily reward. Tapping the OK button or the reward image
 * logs the click, dismisses the reward state, opens Main in a fresh task with the reward extra,
 * and finishes. The close button only finishes. Showing and clicking are logged to Facebook app
 * events along with the wallpaper and reward-day details.
 */
package com.privolor.livewallpaper.service.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.privolor.keyboard.theme.diamondanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperHelper;
import com.privolor.keyboard.theme.utils.FirebaseHelper;

public class RewardPopupConfirmationDialog extends Activity {

    private AppEventsLogger analyticsLogger;
    /**
     * This runs in order: log the click, clear the reward state through WallpaperStats, start Main
     * with extra_reward_action set to true in a new, cleared task, then finish this dialog.
     */
    private final View.OnClickListener okClickListener = view -> {
        logEvent("Daily_Reward", "click_ok_popup");
        dismissNotification();
        Intent intent = new Intent(RewardPopupConfirmationDialog.this, Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("extra_reward_action", true);
        startActivity(intent);

        finish();
    };


    private final View.OnClickListener closeClickListener = view -> finish();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_open_chest);

        // A tap outside the dialog does not close it; only the buttons can.
        setFinishOnTouchOutside(false);

        // The logger is created before the listeners can fire and before the show_popup event at
        // the end of onCreate.
        analyticsLogger = AppEventsLogger.newLogger(this);

        // Click OK text event
        findViewById(R.id.btnPositive).setOnClickListener(okClickListener);

        // Click image reward event
        ImageView rewardImage = findViewById(R.id.confirm_reward_image);
        // The image uses the OK listener, so tapping it does the same as pressing OK.
        rewardImage.setImageResource(getRewardImageRes());
        rewardImage.setOnClickListener(okClickListener);

        findViewById(R.id.confirm_reward_btn_close).setOnClickListener(closeClickListener);

        TextView appNameTv = findViewById(R.id.confirm_reward_app_name);
        appNameTv.setText(R.string.app_name);

        logEvent("Daily_Reward", "show_popup");
    }

    private void dismissNotification() {
        WallpaperStats.from(this).dismiss();
    }

    /**
     * Falls back to claim_bell when there is no launching intent or it has no extra_image_res.
     */
    private int getRewardImageRes() {
        int imageRes = R.drawable.claim_bell;

        Intent intent = getIntent();
        if (intent != null) {
            imageRes = intent.getIntExtra("extra_image_res", R.drawable.claim_bell);
        }

        return imageRes;
    }

    private void logEvent(String event, String action) {
        // Any exception during the lookups or logging is caught, reported to Firebase and logged,
        // so the dialog still works when analytics fails.
        try {
            String lwShortName = WallpaperHelper.getLiveWallpaper(this).shortname;
            String lwIcon = WallpaperStats.getRewardWallpaper(this).icon;
            int rewardDay = WallpaperStats.getRewardDay(this);
            Bundle b = new Bundle();
            b.putString("action", action);
            b.putString("shortname", lwShortName);
            b.putString("icon", lwIcon);
            b.putString("type", "download_livewallpaper");
            // The reward day comes from WallpaperStats and is sent as an int, while the other
            // fields are strings.
            b.putInt("day", rewardDay);
            analyticsLogger.logEvent(event, b);
        } catch (Exception e) {
            FirebaseHelper.logException(e);
            Log.e("RewardPopupConfirm", "sendFBEvent", e);
        }
    }
}
