// Stand-in for Firebase JobDispatcher's RetryStrategy: the stand-in does not retry jobs.
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();

    private RetryStrategy() {
    }
}
