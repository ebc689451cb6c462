/*
 * LiveData that starts a single native-ad request in its constructor and publishes the ad as its
 * value when it arrives, with a flag telling whether the request is still pending.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.privolor.keyboard.theme.utils.AdConfigProvider;

/**
 * Requests one native ad when created; its value is the ad once loaded. Nothing is requested when
 * the ad config turns ads off.
 */
public class NativeAd extends LiveData<LoadedAd> {

    /**
     * True from the request until it delivers an ad or fails; it stays false when ads are off.
     */
    private boolean loading = false;

    public NativeAd(Context context, String adUnitId, int priorityIndex, AdConfigProvider.AdConfig config) {
        if (!config.adsEnabled) {
            return;
        }
        Log.d("NativeAd", "request " + adUnitId + " priority " + priorityIndex);
        loading = true;
        // On success the flag is cleared and the ad is published to active observers; on failure
        // only the flag is cleared, so the value stays null and observers are never called.
        new AdLoader(context, adUnitId, ad -> {
            loading = false;
            setValue(new LoadedAd(ad));
        }, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                loading = false;
                Log.d("NativeAd", "no ad for " + adUnitId + ", error " + errorCode);
            }
        }).loadAd();
    }

    public boolean isLoading() {
        return loading;
    }
}
