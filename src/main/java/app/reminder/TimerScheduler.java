/*
 * Runs a repeating five-minute alarm; each firing asks BatteryMonitor for one fresh battery
 * reading and then sets the next alarm. cancelTimer and scheduleFiveMinutes build the same
 * PendingIntent, so a cancel removes the alarm that a set made.
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.catcollection.receiver.TimerReceiver;

public class TimerScheduler {
    public static void cancelTimer(Context context) {
        AlarmScheduler scheduler = new AlarmScheduler(context);
        scheduler.cancel(timerPendingIntent(context));
    }
    public static PendingIntent timerPendingIntent(Context context) {
        Intent intent = new Intent(context, TimerReceiver.class);
        intent.setAction("org.garvivo.android.catcollection.alarm.FIVE_MINUTES_TIMER");
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
    /**
     * onTimerCompleted and onTimerExpired take the same steps: cancel the pending alarm, request
     * one battery reading, then set the next alarm.
     */
    public static void onTimerCompleted(Context context) {
        cancelTimer(context);
        BatteryMonitor.register(context);
        scheduleFiveMinutes(context);
    }

    public static void onTimerExpired(Context context) {
        cancelTimer(context);
        BatteryMonitor.register(context);
        scheduleFiveMinutes(context);
    }

    public static void scheduleFiveMinutes(Context context) {
        // 5 * 60 * 1000 is 300,000 ms; RTC_WAKEUP wakes the device if it is asleep.
        long time = System.currentTimeMillis() + 5 * 60 * 1000;
        AlarmScheduler scheduler = new AlarmScheduler(context);
        scheduler.set(AlarmManager.RTC_WAKEUP, time, timerPendingIntent(context));
    }
}
