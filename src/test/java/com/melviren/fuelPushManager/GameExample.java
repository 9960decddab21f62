package com.melviren.fuelPushManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        String[] timers = System.getProperty("timers", "2500,2,1,1,1,1").split(",");
        SharedPreferences.Editor editor = app.getSharedPreferences("TimeToNotify", 0).edit();
        for (int i = 0; i < MyServiceTest.KEYS.length; i++) editor.putInt(MyServiceTest.KEYS[i], Integer.parseInt(timers[i].trim()));
        editor.commit();

        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<Integer> posted = new HashSet<>();
        for (int second = 0; second < 100000 && !shadowOf(service.get()).isStoppedBySelf(); second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (StatusBarNotification posting : manager.getActiveNotifications()) {
                if (!posted.add(posting.getId())) continue;
                Notification n = posting.getNotification();
                System.out.println("notification " + posting.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        System.out.println(shadowOf(service.get()).isStoppedBySelf() ? "service stopped itself" : "service still running");
    }
}
