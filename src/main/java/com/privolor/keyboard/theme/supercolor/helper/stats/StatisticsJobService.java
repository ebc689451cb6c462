package com.privolor.keyboard.theme.supercolor.helper.stats;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.e;
import com.firebase.jobdispatcher.g;
import com.firebase.jobdispatcher.r;
import com.firebase.jobdispatcher.s;
import com.firebase.jobdispatcher.u;
import com.firebase.jobdispatcher.x;
import com.firebase.jobdispatcher.y;
import com.privolor.keyboard.theme.supercolor.prefs.WallpaperHelper;
import com.privolor.keyboard.theme.utils.InstallUtils;

import java.util.concurrent.TimeUnit;

public class StatisticsJobService extends s {

    /**
     * The job runs between 300 and 360 seconds after it is scheduled.
     */
    private static final int windowStartSeconds = (int) TimeUnit.MINUTES.toSeconds(5);
    private static final int windowEndSeconds = (int) TimeUnit.MINUTES.toSeconds(6);
    private static final u trigger = y.a(windowStartSeconds, windowEndSeconds);

    @Override
    public boolean a(final r job) {
        if("InstallCountJob".equals(job.e())) {
            handleInstallCount();
        }
        return false;
    }

    @Override
    public boolean b(r job) {
        return false;
    }

    public static void scheduleInstallCountJob(Context context){
        int installCount = WallpaperHelper.getInstallCount(context);
        // Only counts 0 to 3 schedule another run, so the chain stops once the stored count
        // reaches 4.
        if (installCount < 4) {
            final e dispatcher = new e(new g(context));
            dispatcher.b(dispatcher.a()
                    .a(StatisticsJobService.class)
                    .a("InstallCountJob")
                    .b(false)
                    .a(2)
                    .a(trigger)
                    .a(false)
                    .a(x.b)
                    .a(new int[]{2})
                    .j());
        }
    }

    private void handleInstallCount() {
        Context context = getApplicationContext();
        int installCount = WallpaperHelper.getInstallCount(context);
        installCount++;
        // The count advances even when the app-count check below fails, so every run uses up one
        // of the four steps.
        if(installCount <= 4) {
            WallpaperHelper.setInstallCount(context, installCount);
            int minInstalls = WallpaperHelper.getMinInstalls(context);
            if(InstallUtils.getInstalledAppCount(context) > minInstalls) {
                // Multiplication binds first, so counts 1 to 4 give "installs_after_min5" through
                // "installs_after_min20".
                String conversionType = "installs_after_min" + installCount * 5;
                sendInstallCountFbEvent(conversionType);

                // the achievement event is sent only on the first run
                if (installCount == 1) {
                    sendAchievementFbEvent();
                }
            }
            // This schedules the next step. At count 4 the guard in scheduleInstallCountJob ends
            // the chain.
            scheduleInstallCountJob(context);
        }
    }

    private void sendInstallCountFbEvent(String event_name){
        // Analytics failures are logged and swallowed so they never fail the job.
        try {
            Bundle bundle = new Bundle();
            com.facebook.appevents.g logger = com.facebook.appevents.g.c(this.getApplicationContext());
            logger.a(event_name, bundle);
        } catch (Exception e) {
            Log.e("StatisticsJobService", "sendInstallCountFbEvent", e);
        }
    }

    private void sendAchievementFbEvent(){
        try {
            Bundle bundle = new Bundle();
            bundle.putString("fb_description", "app_installed_5min");
            com.facebook.appevents.g logger = com.facebook.appevents.g.c(this.getApplicationContext());
            logger.a("fb_mobile_achievement_unlocked", bundle);
        } catch (Exception e) {
            Log.e("StatisticsJobService", "sendInstallCountFbEvent", e);
        }
    }
}
