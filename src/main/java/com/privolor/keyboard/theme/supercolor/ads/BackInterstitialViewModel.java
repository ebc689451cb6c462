/*
 * Gates back navigation behind an interstitial ad. handleBackPressed either shows the loaded ad
 * over the resumed activity or emits the back event at once. The ad's close callback emits the
 * same event, so observers of getBackPressedEvents act in both cases.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.privolor.keyboard.theme.ActivityTracker;
import com.privolor.keyboard.theme.diamondanimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.AdConfigProvider;

/**
 * Back first shows an interstitial when one is loaded and emits the back event once it is closed;
 * without one the event is emitted at once.
 */
public class BackInterstitialViewModel extends AndroidViewModel {

    /**
     * Emits true each time back should go ahead; setValue needs the main thread, so
     * handleBackPressed must be called from it.
     */
    private final MutableLiveData<Boolean> backPressedEvents = new MutableLiveData<>();
    private final InterstitialAd interstitialAd;

    public BackInterstitialViewModel(Application application) {
        super(application);
        interstitialAd = new InterstitialAd(application);
        interstitialAd.setAdUnitId(application.getString(R.string.admob_interstitial_back));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                backPressedEvents.setValue(true);
            }
        });
        // The ad is requested only once, when the view model is created; with ads off it never
        // loads, and back always passes straight through.
        if (AdConfigProvider.getAdConfig(application).adsEnabled) {
            interstitialAd.loadAd();
        }
    }

    public LiveData<Boolean> getBackPressedEvents() {
        return backPressedEvents;
    }

    public void handleBackPressed() {
        Activity activity = ActivityTracker.getResumedActivity();
        // Both a loaded ad and a resumed activity are needed to show it; if either is missing,
        // back is not held up.
        if (interstitialAd.isLoaded() && activity != null) {
            interstitialAd.show(activity);
        } else {
            backPressedEvents.setValue(true);
        }
    }
}
