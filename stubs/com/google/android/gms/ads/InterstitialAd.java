// Stand-in for the AdMob ad network, which is not rebuilt here: it has no interstitial to give
// unless a test's own call gives it one, and a shown interstitial is closed at once.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static boolean testFill = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener = new AdListener() { };
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    /** For tests only: whether the network fills the next interstitial requests. */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Takes no AdRequest and ignores the ad unit id; fill comes only from setTestFill.
     */
    public void loadAd() {
        handler.post(() -> {
            loaded = testFill;
            if (!loaded) {
                listener.onAdFailedToLoad(3);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity) {
        loaded = false;
        handler.post(listener::onAdClosed);
    }
}
