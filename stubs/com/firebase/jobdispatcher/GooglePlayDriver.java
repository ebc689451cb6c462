// Stand-in for Firebase JobDispatcher's Google Play driver: instead of Play services it starts the
// job's service on the main looper once the trigger's window opens. Lifetime, retry and
// constraints are not simulated.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class GooglePlayDriver {
    private static final Map<String, Runnable> pending = new HashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    void schedule(Job job) {
        Runnable previous = pending.get(job.tag);
        if (previous != null && handler.hasCallbacks(previous)) {
            if (!job.replaceCurrent) {
                return;
            }
            handler.removeCallbacks(previous);
        }
        Runnable start = () -> {
            pending.remove(job.tag);
            // The service is started with its tag as an extra, whereas the library binds to the
            // job service.
            context.startService(new Intent(context, job.service).putExtra(JobService.EXTRA_TAG, job.tag));
        };
        pending.put(job.tag, start);
        handler.postDelayed(start, job.trigger.windowStartSeconds * 1000L);
    }
}
