/*
 * Keeps the reward claim screen's state across configuration changes: a stream of close events and
 * the loaded native detail ad. refreshDetailAd creates a new NativeAd and adds it as a source of
 * the MediatorLiveData. adObserver forwards only non-null ads into adLiveData, which the screen
 * reads through getAdData.
 */
package com.privolor.livewallpaper.service.reward;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.util.Log;

import com.privolor.keyboard.theme.diamondanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.LoadedAd;
import com.privolor.keyboard.theme.supercolor.ads.NativeAd;
import com.privolor.keyboard.theme.utils.AdConfigProvider;

public class RewardClaimViewModel extends AndroidViewModel {

    public enum ClaimEvent {
        CLOSE,
    }

    /**
     * The current ad is replaced on each refresh, so at most one ad is a source of adLiveData at
     * any time.
     */
    private NativeAd detailAd;

    private final Observer<LoadedAd> adObserver = new Observer<LoadedAd>() {
        @Override
        public void onChanged(LoadedAd ad) {
            // Null values are dropped, so observers keep the last loaded ad.
            if (ad != null) {
                // Trigger detail ad loaded
                adLiveData.setValue(ad);
            }
        }
    };
    private MediatorLiveData<LoadedAd> adLiveData = new MediatorLiveData<>();

    private MutableLiveData<ClaimEvent> closeEvents = new MutableLiveData<>();

    public RewardClaimViewModel(Application application) {
        super(application);
    }

    LiveData<LoadedAd> getAdData() {
        return adLiveData;
    }

    LiveData<ClaimEvent> getCloseEvents() {
        return closeEvents;
    }

    void requestClose() {
        // setValue must be called on the main thread; the value stays CLOSE for any observer that
        // attaches later.
        closeEvents.setValue(ClaimEvent.CLOSE);
    }

    void refreshDetailAd() {
        // A load that is still running is left alone rather than restarted.
        if (detailAd != null) {
            if (detailAd.isLoading()) {
                Log.d("RewardClaimViewModel", "refreshDetailAd - already in loading. Skipping.");
                return;
            }
        }

        // The old source is detached before a new ad is created; otherwise an old ad finishing
        // later would still push into adLiveData.
        if (detailAd != null) {
            adLiveData.removeSource(detailAd);
        }

        Log.d("RewardClaimViewModel", "refreshDetailAd - ad request");

        // The claim ad unit is loaded with priority index 0.
        loadDetailAd(getResourceString(R.string.admob_native_claim_reward), 0);
    }

    private void loadDetailAd(String adUnitId, int priorityIndex) {
        detailAd = new NativeAd(getApplication(), adUnitId, priorityIndex, AdConfigProvider.getAdConfig(getApplication()));
        adLiveData.addSource(detailAd, adObserver);
    }

    private String getResourceString(int resId) {
        return getApplication().getString(resId);
    }
}
