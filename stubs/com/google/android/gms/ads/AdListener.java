// Stand-in for the AdMob ad network, which is not rebuilt here: only the calls the app makes.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
