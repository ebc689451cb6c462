/*
 * Single shared holder of the daily reward's options; nativeAdEnabled is a public mutable field,
 * so a change is seen by every reader.
 */
package com.privolor.livewallpaper.service.reward;

/**
 * The daily reward's options.
 */
public class RewardManager {

    private static final RewardManager INSTANCE = new RewardManager();

    /** Whether the claim screen asks for a native ad. */
    public boolean nativeAdEnabled = true;

    public static RewardManager getInstance() {
        return INSTANCE;
    }
}
