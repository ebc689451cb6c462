// Stand-in for Firebase JobDispatcher's JobParameters: only the calls the app makes.
package com.firebase.jobdispatcher;

public final class JobParameters {
    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
