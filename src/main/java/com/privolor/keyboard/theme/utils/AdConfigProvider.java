/*
 * Builds an AdConfig from the ads_enabled boolean resource on each call, with no caching; the ad
 * classes check its flag before requesting anything.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;

import com.privolor.keyboard.theme.diamondanimatedkeyboard.R;

/**
 * Reads the ad settings of the app.
 */
public class AdConfigProvider {

    public static AdConfig getAdConfig(Context context) {
        return new AdConfig(context.getResources().getBoolean(R.bool.ads_enabled));
    }

    public static class AdConfig {
        /** When false, no ad is requested. */
        public final boolean adsEnabled;

        AdConfig(boolean adsEnabled) {
            this.adsEnabled = adsEnabled;
        }
    }
}
