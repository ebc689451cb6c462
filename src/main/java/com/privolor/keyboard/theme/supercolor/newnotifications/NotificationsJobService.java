/*
 * Runs a one-shot job about every half hour that first queues its own next run and then opens
 * InvisibleActivity, which decides whether a stored notification is due. The job is not recurring,
 * so the chain continues only while each run reschedules itself. scheduleJob is also the call that
 * starts the chain.
 */
package com.privolor.keyboard.theme.supercolor.newnotifications;

import android.content.Context;
import android.content.Intent;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.concurrent.TimeUnit;

public class NotificationsJobService extends JobService {

    public static final int ONE_MINUTE_SECONDS = (int) TimeUnit.MINUTES.toSeconds(1);
    public static final int TWO_MINUTES_SECONDS = (int) TimeUnit.MINUTES.toSeconds(2);
    public static final int FOUR_MINUTES_SECONDS = (int) TimeUnit.MINUTES.toSeconds(4);
    public static final int FIVE_MINUTES_SECONDS = (int) TimeUnit.MINUTES.toSeconds(5);
    public static final int THIRTY_MINUTES_SECONDS = (int) TimeUnit.MINUTES.toSeconds(30);
    public static final int THIRTY_ONE_MINUTES_SECONDS = (int) TimeUnit.MINUTES.toSeconds(31);

    /**
     * The window spans 1800 to 1860 seconds after scheduling.
     */
    public static final int windowStartSeconds = THIRTY_MINUTES_SECONDS;
    public static final int windowEndSeconds = THIRTY_ONE_MINUTES_SECONDS;

    @Override
    public boolean onStartJob(final JobParameters job) {
        //schedule the next run
        scheduleJob(getApplicationContext());

        // Launched only after the next run is queued, so an error here leaves the chain intact.
        Intent scheduledActivity = new Intent(getApplicationContext(), InvisibleActivity.class);
        scheduledActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //from service using context start activity this needs to be set
        getApplicationContext().startActivity(scheduledActivity);

        // Nothing keeps running in the background, so the dispatcher treats the job as done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // A stopped job is not retried; the next run was already queued at start.
        return false;
    }

    public static void scheduleJob(Context context) {
        final FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // setReplaceCurrent(true) swaps out any pending job with the same tag, so repeated calls
        // keep a single pending run; mustSchedule throws if scheduling fails.
        dispatcher.mustSchedule(dispatcher.newJobBuilder()
                .setService(NotificationsJobService.class)
                .setTag("NotificationsJobService")
                .setRecurring(false)
                .setLifetime(2)
                .setTrigger(Trigger.executionWindow(windowStartSeconds, windowEndSeconds))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(new int[]{2})
                .build());
    }

}
