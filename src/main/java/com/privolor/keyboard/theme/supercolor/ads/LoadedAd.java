/*
 * Wraps a loaded native ad and exposes only its headline to the UI; the package-private
 * constructor means only the ads package creates one.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * A native ad that has loaded.
 */
public class LoadedAd {

    private final UnifiedNativeAd ad;

    LoadedAd(UnifiedNativeAd ad) {
        this.ad = ad;
    }

    public String getHeadline() {
        return ad.getHeadline();
    }
}
