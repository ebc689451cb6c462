/*
 * Launches the main activity in a simulated Android runtime and checks what it sets going: the
 * services it starts, the notification set it fetches from the local stub server, and the claim
 * screen it opens for the reward action. A stub server is started before each test and closed
 * after it, so fetches reach served content. Started services are read off the shadow
 * application's queue, and each read empties that queue.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.privolor.keyboard.theme.supercolor.callscreen.CallerSettings;
import com.privolor.keyboard.theme.supercolor.callscreen.PhoneCallService;
import com.privolor.keyboard.theme.supercolor.helper.stats.StatisticsJobService;
import com.privolor.keyboard.theme.supercolor.newnotifications.NotificationPrefs;
import com.privolor.keyboard.theme.supercolor.newnotifications.NotificationsJobService;
import com.privolor.livewallpaper.service.reward.RewardClaimActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AutoCloseable server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    @Test
    public void startSchedulesJobsFetchesNotificationsAndStartsTheListener() throws Exception {
        // Turning the call-end dialog on is what makes the call listener service one of the
        // services expected below.
        CallerSettings.setCallEndDialogEnabled(app, true);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Prints the action bar title and the texts on screen to the test output; nothing is
        // asserted on it.
        System.out.println("Main shows: " + main.getSupportActionBar().getTitle() + " | " + describe(main.getWindow().getDecorView()));

        // Moving the main looper's clock 31 minutes ahead runs work Main posted with a delay, so
        // delayed starts are in the queue before it is drained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(PhoneCallService.class.getName()));
        assertTrue(started.toString(), started.contains(StatisticsJobService.class.getName()));
        assertTrue(started.toString(), started.contains(NotificationsJobService.class.getName()));

        // The fetch answers on another thread, so the test polls until the served set's id is
        // saved; a freshly saved set starts at iteration 1.
        TestSupport.waitFor(() -> "welcome-1".equals(NotificationPrefs.getString(app, "notifications_id", "")));
        assertEquals(1, NotificationPrefs.getIteration(app));
    }

    @Test
    public void rewardActionOpensTheClaimScreen() {
        Intent intent = new Intent(app, Main.class).putExtra("extra_reward_action", true);
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        assertEquals(RewardClaimActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Walks the view tree depth first and joins the texts of its TextViews in brackets: a layout
     * holding TextViews "A" and "B" gives "[A][B]", and other leaves add nothing.
     */
    private static String describe(View view) {
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "]";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
