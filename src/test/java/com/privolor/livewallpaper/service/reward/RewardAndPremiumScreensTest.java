/*
 * Checks the premium-app screen, the reward popup and the reward claim screen, with ad fill
 * controlled through static test switches on the ad classes and on RewardManager. The popup's
 * confirm button hands over to Main with the reward action, which MainTest shows opens the claim
 * screen. Claiming records the current reward day through WallpaperStats, so a reopened claim
 * screen shows the button disabled.
 */
package com.privolor.livewallpaper.service.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.privolor.keyboard.theme.diamondanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.TestSupport;
import com.privolor.keyboard.theme.supercolor.premiumapp.PremiumAppActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardAndPremiumScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetAdNetwork() {
        InterstitialAd.setTestFill(false);
        AdLoader.setTestAd(null);
        RewardManager.getInstance().nativeAdEnabled = true;
    }

    @Test
    public void premiumScreenShowsTheOfferAndGoesBackAtOnceWithoutAnInterstitial() {
        PremiumAppActivity activity = Robolectric.buildActivity(PremiumAppActivity.class).setup().get();
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(app.getString(R.string.best_theme_text), actionBar.getTitle());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // The open button sends the store page of the package named in the premium_app_package
        // string.
        activity.findViewById(R.id.premium_app_open).performClick();
        assertEquals("market://details?id=" + app.getString(R.string.premium_app_package),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With no interstitial filled, back finishes at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumScreenGoesBackOnlyOnceTheInterstitialIsClosed() {
        InterstitialAd.setTestFill(true);
        PremiumAppActivity activity = Robolectric.buildActivity(PremiumAppActivity.class).setup().get();
        // With a filled interstitial, back shows the ad instead; the activity finishes only after
        // the looper runs the ad's closing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rewardPopupOkDismissesTheRewardNotificationAndOpensMainWithTheRewardAction() {
        TestSupport.initFacebook();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under the reward id first, so its dismissal by the OK button
        // can be seen.
        manager.notify(WallpaperStats.REWARD_NOTIFICATION_ID, new Notification());
        RewardPopupConfirmationDialog popup = Robolectric.buildActivity(RewardPopupConfirmationDialog.class).setup().get();
        // Without an image extra the popup shows the claim_bell drawable, the same name
        // getRewardWallpaper gives as its icon.
        assertEquals(R.drawable.claim_bell, shadowOf(((ImageView) popup.findViewById(R.id.confirm_reward_image)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.app_name), ((TextView) popup.findViewById(R.id.confirm_reward_app_name)).getText().toString());

        popup.findViewById(R.id.btnPositive).performClick();
        Intent main = shadowOf(popup).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("extra_reward_action", false));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(popup.isFinishing());

        // An extra_image_res extra replaces the default image; closing this popup finishes it
        // without opening Main.
        Intent withImage = new Intent(app, RewardPopupConfirmationDialog.class).putExtra("extra_image_res", R.drawable.ic_stat_default);
        RewardPopupConfirmationDialog second = Robolectric.buildActivity(RewardPopupConfirmationDialog.class, withImage).setup().get();
        ImageView image = second.findViewById(R.id.confirm_reward_image);
        assertEquals(R.drawable.ic_stat_default, shadowOf(image.getDrawable()).getCreatedFromResId());
        second.findViewById(R.id.confirm_reward_btn_close).performClick();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void claimScreenShowsTheRewardAndTheNativeAdAndClaimMarksItAndCloses() {
        // The native ad's text is the one given to AdLoader.setTestAd.
        AdLoader.setTestAd(new UnifiedNativeAd("Try the premium app"));
        RewardClaimActivity activity = Robolectric.buildActivity(RewardClaimActivity.class).setup().get();
        // Fresh preferences make this the first reward day, so the title reads day 1.
        assertEquals("Day 1 reward: diamondanimatedkeyboard",
                ((TextView) activity.findViewById(R.id.claim_reward)).getText().toString());
        TextView ad = activity.findViewById(R.id.claim_native_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Try the premium app", ad.getText().toString());

        activity.findViewById(R.id.claim_button).performClick();
        assertTrue(WallpaperStats.isRewardClaimed(app));
        assertTrue(activity.isFinishing());

        // Reopening on the same day finds the reward claimed and disables the claim button.
        RewardClaimActivity again = Robolectric.buildActivity(RewardClaimActivity.class).setup().get();
        assertFalse(again.findViewById(R.id.claim_button).isEnabled());
    }

    @Test
    public void claimScreenRequestsNoAdWhenTheRewardManagerDisablesItAndCloseFinishes() {
        // With the native ad turned off in RewardManager, no ad shows even though one would be
        // filled.
        RewardManager.getInstance().nativeAdEnabled = false;
        AdLoader.setTestAd(new UnifiedNativeAd("Try the premium app"));
        RewardClaimActivity activity = Robolectric.buildActivity(RewardClaimActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.claim_native_ad).getVisibility());

        // Closing without claiming leaves the day unclaimed.
        activity.findViewById(R.id.claim_close).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(WallpaperStats.isRewardClaimed(app));
    }
}
