/*
 * Robolectric tests that drive MyService through its stored timers. start writes six integers into
 * the "TimeToNotify" preferences and starts the service, and tick advances the main looper's
 * clock. stored, ticks and stopped read back the preferences, the count of step log lines and the
 * self-stop state. The tests check that each second lowers the first timer by 1000 and the others
 * by 1, and that notifications are posted at set points. They also check that the service stops
 * when asked or once its timers are spent, and that a new instance resumes from saved values.
 * GameExample reuses these helpers.
 */
package com.melviren.fuelPushManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    /**
     * Order matters: start and stored pair the i-th value with the i-th key. The tests show the
     * first value dropping by 1000 per second and the rest by 1.
     */
    static final String[] KEYS = {"TimeInMilis", "ReminderCallDuration", "healthTimer",
            "dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer"};
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow wraps this same manager, so a cancelAll on manager shows up in
     * notifications.size.
     */
    final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    final ShadowNotificationManager notifications = shadowOf(manager);

    /** Does the game's part: stores the six timers and starts the service as Android does. */
    ServiceController<MyService> start(int... timers) {
        SharedPreferences.Editor editor = app.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < KEYS.length; i++) editor.putInt(KEYS[i], timers[i]);
        // commit writes synchronously, so the values are in place before the service is created.
        editor.commit();
        // Passes flags 0 and start id 1, as a first start by Android would.
        return Robolectric.buildService(MyService.class).create().startCommand(0, 1);
    }

    void tick(int seconds) {
        // idleFor moves the paused main looper's clock forward and runs every task due in that
        // span, so tick(n) lets the service take n one-second steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    int[] stored() {
        SharedPreferences settings = app.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
        int[] values = new int[KEYS.length];
        // The default of 99 matches no value the tests expect, so a key that was never saved fails
        // the comparison.
        for (int i = 0; i < KEYS.length; i++) values[i] = settings.getInt(KEYS[i], 99);
        return values;
    }

    long ticks() {
        // Counts log lines under the empty tag whose text is exactly " timer started ", one per
        // step. Comparing the count before and after a wait shows whether stepping continued.
        return ShadowLog.getLogsForTag("").stream().filter(l -> l.msg.equals(" timer started ")).count();
    }

    boolean stopped(ServiceController<MyService> service) {
        return shadowOf(service.get()).isStoppedBySelf();
    }

    @Test
    public void countsDownEachSecondAndSavesEveryTimer() {
        start(5000, 10, 20, 30, 40, 50);
        tick(1);
        assertArrayEquals(new int[] {4000, 9, 19, 29, 39, 49}, stored());
        tick(1);
        assertArrayEquals(new int[] {3000, 8, 18, 28, 38, 48}, stored());
    }

    @Test
    public void energyNotificationIsPostedOnceAndOpensTheGame() throws Exception {
        start(1500, 100, 100, 100, 100, 100);
        tick(1);
        // 1500 ms drops to 500 after one second, so nothing is posted yet. After the second tick
        // it reaches -500, and notification id 1 appears.
        assertEquals(0, notifications.size());
        tick(1);
        Notification energy = notifications.getNotification(1);
        assertEquals(1, notifications.size());
        assertEquals("Energy is Full", energy.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()), energy.icon);
        assertNotEquals(0, energy.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, energy.defaults);
        energy.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.unity3d.player.UnityPlayerActivity", opened.getComponent().getClassName());
        assertTrue(opened.filterEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        // After cancelling, one more tick must not repost, which shows the energy notification is
        // posted once.
        manager.cancelAll();
        tick(1);
        assertEquals(0, notifications.size());
    }

    @Test
    public void reminderNotificationIsPostedWhenItsTimerReachesMinusOne() {
        // A reminder of 1 reaches 0 after one tick and -1 after the second, which is when id 2
        // appears.
        start(100000, 1, 100, 100, 100, 100);
        tick(1);
        assertNull(notifications.getNotification(2));
        tick(1);
        assertEquals("Come Back!", notifications.getNotification(2).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(1, notifications.size());
        manager.cancelAll();
        tick(1);
        assertEquals(0, notifications.size());
    }

    @Test
    public void stopsWhenAskedZeroingTheStoredTimers() {
        ServiceController<MyService> service = start(100000, 100, 100, 100, 100, 100);
        tick(1);
        MyService.StopService = true;
        tick(1);
        // new int[6] is all zeros, so stopping must zero every stored timer.
        assertArrayEquals(new int[6], stored());
        assertFalse(MyService.isServiceActive);
        assertTrue(stopped(service));
        // If the count is unchanged after three more seconds, the timer has stopped stepping.
        long ticks = ticks();
        tick(3);
        assertEquals(ticks, ticks());
    }

    @Test
    public void stopsByItselfOnceEveryTimerHasRunOut() {
        // With 2000 ms, three seconds are not enough to stop the service, but four are. The total
        // of exactly four step lines shows that no steps run after stopping.
        ServiceController<MyService> service = start(2000, 0, 0, 0, 0, 0);
        tick(3);
        assertFalse(stopped(service));
        tick(1);
        assertTrue(stopped(service));
        tick(3);
        assertEquals(4, ticks());
    }

    @Test
    public void aRecreatedServiceResumesFromTheStoredTimers() {
        ServiceController<MyService> first = start(10000, 100, 100, 100, 100, 100);
        tick(2);
        // A repeated start must return START_STICKY. stopTimer then halts this instance, so only
        // the new one advances the timers.
        assertEquals(Service.START_STICKY, first.get().onStartCommand(new Intent(), 0, 2));
        first.get().stopTimer();
        Robolectric.buildService(MyService.class).create().startCommand(0, 3);
        tick(1);
        // Three seconds in all pass: two under the first instance and one under the second. So
        // 10000 becomes 7000 and 100 becomes 97, which shows the second instance continued from
        // the saved values.
        assertArrayEquals(new int[] {7000, 97, 97, 97, 97, 97}, stored());
    }

    @Test
    public void timersThatHaveAlreadyRunOutPostNothingAndStopAtOnce() {
        // With every timer already below zero, one second is enough for the service to stop, and
        // nothing is posted.
        ServiceController<MyService> service = start(-5000, -5, -5, -5, -5, -5);
        tick(1);
        assertTrue(stopped(service));
        assertEquals(0, notifications.size());
    }
}
