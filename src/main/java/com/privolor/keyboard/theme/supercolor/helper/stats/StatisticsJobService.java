/*
 * Counts up to four delayed follow-ups after install and reports each as an app event.
 * scheduleInstallCountJob queues a one-shot job five to six minutes ahead. When the job runs,
 * handleInstallCount raises the stored count and logs an event, plus an achievement on the first
 * run, if more apps are installed than the stored minimum. It then schedules the next job. The
 * stored install count is the shared state that ends the chain once it reaches four.
 */
package com.privolor.keyboard.theme.supercolor.helper.stats;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperHelper;
import com.privolor.keyboard.theme.utils.InstallUtils;

import java.util.concurrent.TimeUnit;

public class StatisticsJobService extends JobService {

    /**
     * Five and six minutes give an execution window of 300 to 360 seconds after scheduling.
     */
    private static final int windowStartSeconds = (int) TimeUnit.MINUTES.toSeconds(5);
    private static final int windowEndSeconds = (int) TimeUnit.MINUTES.toSeconds(6);
    private static final JobTrigger trigger = Trigger.executionWindow(windowStartSeconds, windowEndSeconds);

    @Override
    public boolean onStartJob(final JobParameters job) {
        // Only the job tagged InstallCountJob does any work; any other tag ends without effect.
        if("InstallCountJob".equals(job.getTag())) {
            handleInstallCount();
        }
        // Returning false tells the dispatcher the work finished inside this call and nothing
        // continues in the background.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }

    public static void scheduleInstallCountJob(Context context){
        int installCount = WallpaperHelper.getInstallCount(context);
        // Counts 0 to 3 schedule another run, so at most four runs follow; once the count is 4,
        // nothing more is queued.
        if (installCount < 4) {
            final FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            // setReplaceCurrent(false) keeps an already pending job with the same tag instead of
            // restarting its window, and mustSchedule throws if scheduling fails.
            dispatcher.mustSchedule(dispatcher.newJobBuilder()
                    .setService(StatisticsJobService.class)
                    .setTag("InstallCountJob")
                    .setRecurring(false)
                    .setLifetime(2)
                    .setTrigger(trigger)
                    .setReplaceCurrent(false)
                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                    .setConstraints(new int[]{2})
                    .build());
        }
    }

    private void handleInstallCount() {
        Context context = getApplicationContext();
        int installCount = WallpaperHelper.getInstallCount(context);
        // The count rises even when no event is sent below, so each run uses up one of the four
        // slots.
        installCount++;
        if(installCount <= 4) {
            WallpaperHelper.setInstallCount(context, installCount);
            int minInstalls = WallpaperHelper.getMinInstalls(context);
            if(InstallUtils.getInstalledAppCount(context) > minInstalls) {
                // The first run gives installs_after_min5 and the fourth gives
                // installs_after_min20, one step of five per run.
                String conversionType = "installs_after_min" + installCount * 5;
                sendInstallCountFbEvent(conversionType);

                // the achievement event is sent only on the first run
                if (installCount == 1) {
                    sendAchievementFbEvent();
                }
            }
            // Reschedules from inside the job; the guard in scheduleInstallCountJob stops the
            // chain after the fourth run.
            scheduleInstallCountJob(context);
        }
    }

    private void sendInstallCountFbEvent(String eventName){
        try {
            Bundle bundle = new Bundle();
            AppEventsLogger logger = AppEventsLogger.newLogger(this.getApplicationContext());
            logger.logEvent(eventName, bundle);
        } catch (Exception e) {
            Log.e("StatisticsJobService", "sendInstallCountFbEvent", e);
        }
    }

    private void sendAchievementFbEvent(){
        try {
            Bundle bundle = new Bundle();
            bundle.putString("fb_description", "app_installed_5min");
            AppEventsLogger logger = AppEventsLogger.newLogger(this.getApplicationContext());
            logger.logEvent("fb_mobile_achievement_unlocked", bundle);
        } catch (Exception e) {
            Log.e("StatisticsJobService", "sendInstallCountFbEvent", e);
        }
    }
}
