/*
 * Runs the service under Robolectric as a console demo. Timers parsed from a system property are
 * stored and the service is started through MyServiceTest.start. The main looper then advances one
 * second per loop until the service stops itself or 100000 seconds pass, printing each newly seen
 * notification's title and text once.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.service.notification.StatusBarNotification;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part: stores the timers given as -Dtimers=ms,reminder,health,daily,weekly,monthly
 * in "TimeToNotify", starts MyService, and runs it a second at a time until it stops itself.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() {
        // Sends Robolectric's captured log output to the console, so the service's log lines
        // appear alongside the printed notifications.
        ShadowLog.stream = System.out;
        // The default gives six values, and start reads exactly six, so a property with fewer
        // entries throws an index error inside start.
        String[] timers = System.getProperty("timers", "2500,2,1,1,1,1").split(",");
        int[] values = new int[timers.length];
        for (int i = 0; i < timers.length; i++) values[i] = Integer.parseInt(timers[i].trim());

        MyServiceTest game = new MyServiceTest();
        ServiceController<MyService> service = game.start(values);
        Set<Integer> posted = new HashSet<>();
        for (int second = 0; second < 100000 && !game.stopped(service); second++) {
            game.tick(1);
            for (StatusBarNotification posting : game.manager.getActiveNotifications()) {
                // The set holds ids already printed; add returns false for a repeat, so a
                // notification that stays active over later seconds is printed only once.
                if (!posted.add(posting.getId())) continue;
                Notification n = posting.getNotification();
                System.out.println("notification " + posting.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        System.out.println(game.stopped(service) ? "service stopped itself" : "service still running");
    }
}
