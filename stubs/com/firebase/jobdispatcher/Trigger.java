// Stand-in for Firebase JobDispatcher's Trigger: only the calls the app makes.
package com.firebase.jobdispatcher;

public final class Trigger {
    private Trigger() {
    }

    /** The stand-in starts the job as soon as the window opens, so the end is not kept. */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger(windowStart);
    }
}
