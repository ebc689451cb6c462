// Stand-in for the AdMob ad network, which is not rebuilt here: it has no native ad to give unless
// a test's own call gives it one.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private static UnifiedNativeAd testAd = null;
    private final OnUnifiedNativeAdLoadedListener loadedListener;
    private final AdListener adListener;

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    /**
     * Context and ad unit id are ignored.
     */
    public AdLoader(Context context, String adUnitId, OnUnifiedNativeAdLoadedListener loadedListener, AdListener adListener) {
        this.loadedListener = loadedListener;
        this.adListener = adListener;
    }

    /** For tests only: the native ad the network gives, or null for none. */
    public static void setTestAd(UnifiedNativeAd ad) {
        testAd = ad;
    }

    /**
     * Takes no AdRequest, unlike the library's loadAd.
     */
    public void loadAd() {
        UnifiedNativeAd ad = testAd;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad != null) {
                loadedListener.onUnifiedNativeAdLoaded(ad);
            } else {
                adListener.onAdFailedToLoad(3);
            }
        });
    }
}
