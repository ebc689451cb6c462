// Stand-in for Firebase JobDispatcher, which is not served: only the calls the app makes.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Never throws; the library throws on failed scheduling.
     */
    public void mustSchedule(Job job) {
        driver.schedule(job);
    }
}
