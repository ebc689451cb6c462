/*
 * Launcher activity that, on every creation, schedules the install-count and notifications jobs,
 * sends a broadcast to the daily notifications checker, and starts the phone listener when either
 * caller feature is on. It also opens the reward claim screen when the launching intent carries
 * the reward flag.
 */
package com.privolor.keyboard.theme.supercolor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.privolor.keyboard.theme.diamondanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.callscreen.CallerSettings;
import com.privolor.keyboard.theme.supercolor.callscreen.PhoneCallService;
import com.privolor.keyboard.theme.supercolor.helper.stats.StatisticsJobService;
import com.privolor.keyboard.theme.supercolor.newnotifications.CustomNotificationsDailyChecker;
import com.privolor.keyboard.theme.supercolor.newnotifications.NotificationsJobService;
import com.privolor.livewallpaper.service.reward.RewardClaimActivity;

/**
 * The launcher. It sets the app's background work going, and opens the reward claim when started
 * from the reward popup.
 */
public class Main extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);

        // These run on each onCreate, including re-creation after a configuration change, so the
        // scheduling calls are made again each time.
        StatisticsJobService.scheduleInstallCountJob(this);
        NotificationsJobService.scheduleJob(this);
        sendBroadcast(new Intent(this, CustomNotificationsDailyChecker.class));
        // With both caller settings off, no phone listener is started here.
        if (CallerSettings.isCallScreenEnabled(this) || CallerSettings.isCallEndDialogEnabled(this)) {
            PhoneCallService.startPhoneListener(this);
        }

        // The extra defaults to false, so a plain launch does not open the claim screen.
        if (getIntent().getBooleanExtra("extra_reward_action", false)) {
            startActivity(new Intent(this, RewardClaimActivity.class));
        }
    }
}
