/*
 * Robolectric tests of the background work present once MainActivity has launched: the ongoing
 * quick-launch notification, the five-minute battery timer, the daily local-push bonus alarm and
 * level clamping. Battery levels are fed in as sticky ACTION_BATTERY_CHANGED broadcasts. Alarms
 * are found among the shadow AlarmManager's scheduled alarms by their PendingIntent and fired by
 * sending it, and notifications are checked by inflating their RemoteViews.
 */
package org.garvivo.android.catcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

import app.reminder.BatteryMonitor;
import app.reminder.BatteryState;
import app.reminder.LocalPushScheduler;
import app.reminder.Preferences;
import app.reminder.StampManager;
import app.reminder.TimerScheduler;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final Preferences prefs = Preferences.getInstance();

    /**
     * Every test starts after one MainActivity launch at 63% discharging, so notification 1 and
     * both alarms exist when the test body begins.
     */
    @Before
    public void startApp() {
        prefs.setPolicyAgreed(true);
        battery(63);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void battery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    private View shown(int id) {
        // Applies the notification's RemoteViews to a real View so its text, images and click
        // targets can be inspected.
        return shadowOf(notifications).getNotification(id).contentView.apply(app, null);
    }

    private ScheduledAlarm alarm(PendingIntent operation) {
        // Returns the scheduled alarm whose operation equals the given PendingIntent, or null when
        // none matches; a freshly built PendingIntent for the same target compares equal, which is
        // how the tests find alarms again.
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (operation.equals(alarm.operation)) {
                return alarm;
            }
        }
        return null;
    }

    private void fire(PendingIntent operation) throws Exception {
        // Sending the operation delivers the broadcast, and idling the main looper lets the
        // receiver run before the assertions.
        alarm(operation).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String gachaAction() {
        // Taps the gacha area of notification 1 and returns the action of the activity it started,
        // which tells whether the badge variant was used.
        View gacha = shown(1).findViewById(R.id.LayoutGacha);
        gacha.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity().getAction();
    }

    @Test
    public void quickLaunchNotificationShowsTheLevelAndGachaBadge() {
        Notification n = shadowOf(notifications).getNotification(1);
        // The notification is ongoing, its small icon is the one for the exact level, and at 63%
        // the battery picture is the level-3 image.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.st_63, n.getSmallIcon().getResId());
        View view = shown(1);
        assertEquals("63%", ((TextView) view.findViewById(R.id.TextBattery)).getText().toString());
        assertEquals(R.drawable.img_quick_launch_battery_3,
                shadowOf(((ImageView) view.findViewById(R.id.ImageBattery)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ImageBadge).getVisibility());
        assertEquals("action_quick_gacha_badge", gachaAction());
        // A gacha made just now hides the badge after updateNotification, and a tap then sends the
        // plain gacha action.
        prefs.setLastGachaTime(System.currentTimeMillis());
        BatteryMonitor.updateNotification(app);
        assertEquals(View.GONE, shown(1).findViewById(R.id.ImageBadge).getVisibility());
        assertEquals("action_quick_gacha", gachaAction());
    }

    @Test
    public void fiveMinuteTimerTakesAReadingAndUpdatesTheNotification() throws Exception {
        // The timer is set five minutes ahead. After it fires, the new reading reaches
        // BatteryState and the notification, and exactly one timer alarm remains, so rescheduling
        // replaces the alarm rather than adding one.
        ScheduledAlarm tick = alarm(TimerScheduler.timerPendingIntent(app));
        assertEquals(System.currentTimeMillis() + 5 * 60 * 1000, tick.getTriggerAtMs(), 10000);
        battery(20);
        fire(TimerScheduler.timerPendingIntent(app));
        assertEquals(20, BatteryState.level);
        assertEquals("20%", ((TextView) shown(1).findViewById(R.id.TextBattery)).getText().toString());
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(a -> TimerScheduler.timerPendingIntent(app).equals(a.operation)).count());
    }

    @Test
    public void localPushWalksTheStepsAndTheBonusIsClaimedFromTheNotification() throws Exception {
        PendingIntent daily = LocalPushScheduler.bonusPendingIntent(app);
        // The first daily alarm is set one day ahead; firing it moves the push count to 1 and
        // posts notification 300 with the first bonus stamp.
        assertEquals(System.currentTimeMillis() + DAY, alarm(daily).getTriggerAtMs(), 10000);
        fire(daily);
        assertEquals(1, prefs.getLocalPushCount());
        List<Integer> ids = LocalPushScheduler.parseBonusIds();
        assertEquals(StampManager.getInstance().getImageResId(ids.get(0)), shadowOf(((ImageView) shown(300)
                .findViewById(R.id.ImageStamp01)).getDrawable()).getCreatedFromResId());
        notifications.cancel(300);
        // Without backdating, firing again leaves the count at 1 and posts nothing; with the bonus
        // time three days back, the count moves to 3.
        fire(daily);
        assertEquals(1, prefs.getLocalPushCount());
        assertNull(shadowOf(notifications).getNotification(300));
        prefs.setBonusTime(System.currentTimeMillis() - 3 * DAY);
        fire(daily);
        assertEquals(3, prefs.getLocalPushCount());

        // Tapping the notification starts an activity with action_local_push_bouns; opening
        // MainActivity with that intent grants only the first parsed bonus stamp and sets the
        // widget badge flag.
        shadowOf(notifications).getNotification(300).contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals("action_local_push_bouns", tap.getAction());
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals(LocalPushScheduler.parseBonusIds().subList(0, 1), StampManager.getInstance().getOwnedStamps());
        assertTrue(prefs.isWidgetNewBadgeShown());
    }

    @Test
    public void stepsGrowByFifteenAfterTwentyEightAndAnUnknownCountStops() throws Exception {
        // At count 28 a bonus time 42 days back is not enough, while 43 days moves the count to
        // 43, that is 28 + 15.
        prefs.setLocalPushCount(28);
        prefs.setBonusTime(System.currentTimeMillis() - 42 * DAY);
        fire(LocalPushScheduler.bonusPendingIntent(app));
        assertEquals(28, prefs.getLocalPushCount());
        prefs.setBonusTime(System.currentTimeMillis() - 43 * DAY);
        fire(LocalPushScheduler.bonusPendingIntent(app));
        assertEquals(43, prefs.getLocalPushCount());
        // Count 2 is not one of the steps, and firing with it leaves no bonus alarm scheduled.
        prefs.setLocalPushCount(2);
        fire(LocalPushScheduler.bonusPendingIntent(app));
        assertNull(alarm(LocalPushScheduler.bonusPendingIntent(app)));
    }

    @Test
    public void levelIsClampedToTheIconTable() {
        // Levels outside 0..100 are clamped: 120 becomes 100 and -1 becomes 0.
        BatteryMonitor.updateLevel(new Intent().putExtra(BatteryManager.EXTRA_LEVEL, 120));
        assertEquals(100, BatteryState.level);
        BatteryMonitor.updateLevel(new Intent().putExtra(BatteryManager.EXTRA_LEVEL, -1));
        assertEquals(0, BatteryState.level);
    }
}
