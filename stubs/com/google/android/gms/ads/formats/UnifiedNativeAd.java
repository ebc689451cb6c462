// Stand-in for the AdMob ad network's native ad, which is not rebuilt here: a headline only.
package com.google.android.gms.ads.formats;

/**
 * The library's class is abstract.
 */
public class UnifiedNativeAd {
    private final String headline;

    public UnifiedNativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }
}
