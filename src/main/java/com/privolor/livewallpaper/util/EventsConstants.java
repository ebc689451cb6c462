/*
 * Holds string constants sent with analytics events, grouped by kind in nested classes.
 */
package com.privolor.livewallpaper.util;

public class EventsConstants {

    /** Where a screen was opened from, sent with its events. */
    public static class OpenLocation {
        public static final String AFTER_CALL = "after_call";
    }
}
