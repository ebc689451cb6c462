// Stand-in for Firebase JobDispatcher's JobTrigger: an execution window in seconds.
package com.firebase.jobdispatcher;

public class JobTrigger {
    final int windowStartSeconds;

    JobTrigger(int windowStartSeconds) {
        this.windowStartSeconds = windowStartSeconds;
    }
}
