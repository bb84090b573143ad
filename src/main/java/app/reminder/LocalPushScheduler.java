/*
 * Runs a daily alarm that sends a bonus notification at growing intervals after the stored bonus
 * time. Each alarm cancels the pending one and lets onLocalPushAlarm advance the push count in
 * Preferences. It then sets the next alarm 24 hours later. A sent push picks four stamps and
 * stores their IDs as a comma list, which parseBonusIds reads back. It shows a stamp image in the
 * notification and logs the new count.
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.catcollection.R;
import org.garvivo.android.catcollection.receiver.LocalPushAlarmReceiver;

public class LocalPushScheduler {
    public static void cancelBonus(Context context) {
        AlarmScheduler scheduler = new AlarmScheduler(context);
        scheduler.cancel(bonusPendingIntent(context));
    }
    /**
     * Returns the four IDs stored by saveBonusIds, or null when the string does not split into
     * exactly four parts or any part is not an integer; for example, "5,12,7,30" gives [5, 12, 7,
     * 30] and "5,12" gives null.
     */
    public static List<Integer> parseBonusIds() {
        List<Integer> stampIds = new ArrayList<>();
        String bonusIds = Preferences.getInstance().getBonusIds();
        String[] ids = bonusIds.split(",");
        if (ids.length != 4) {
            return null;
        }
        try {
            for (int i = 0; i < 4; i++) {
                stampIds.add(Integer.parseInt(ids[i]));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        return stampIds;
    }
    /**
     * The action and request code together identify the alarm, so cancelBonus can cancel the
     * same PendingIntent that scheduleDaily set.
     */
    public static PendingIntent bonusPendingIntent(Context context) {
        Intent intent = new Intent(context, LocalPushAlarmReceiver.class);
        intent.setAction("org.garvivo.android.catcollection.alarm.BOUNS_NOTIFICATION");
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
    /**
     * True when at least the given number of days separate now from the stored bonus time, in
     * either direction, because the difference is taken as an absolute value; days = 3 needs
     * 259,200,000 ms.
     */
    private static boolean isBonusDue(int days) {
        long bounsTime = Preferences.getInstance().getBonusTime();
        long nowTime = System.currentTimeMillis();
        long diff = Math.abs(nowTime - bounsTime);
        return diff >= (days * 24 * 60 * 60 * 1000L);
    }
    public static void logDialogPush(int stateCount) {
        EventLogger.getInstance().logEvent("dialog", "local_push_" + stateCount);
    }
    public static void logNotificationPush(int stateCount) {
        EventLogger.getInstance().logEvent("notification", "local_push_" + stateCount);
    }
    /**
     * Nothing is shown when StampManager returns null for the stamp IDs. Exactly four IDs are
     * read, so the list must hold at least four. The log call runs after the caller stored the new
     * count, so it records that count, for example local_push_3.
     */
    private static void sendBonusPush(Context context, int titleId, int textId) {
        List<Integer> stampIds = StampManager.getInstance().getBonusStampIds();
        if (stampIds == null) {
            return;
        }
        saveBonusIds(stampIds);

        List<Integer> imageIds = new ArrayList<>();
        imageIds.add(StampManager.getInstance().getStampImageId(stampIds.get(0)));
        imageIds.add(StampManager.getInstance().getStampImageId(stampIds.get(1)));
        imageIds.add(StampManager.getInstance().getStampImageId(stampIds.get(2)));
        imageIds.add(StampManager.getInstance().getStampImageId(stampIds.get(3)));

        NotificationHelper.showBonusNotification(context,
                "action_local_push_bouns",
                titleId,
                textId,
                imageIds);
        logNotificationPush(Preferences.getInstance().getLocalPushCount());
    }
    /**
     * Cancelling first means the new alarm, one day from now, takes the place of any pending bonus
     * alarm.
     */
    public static void rescheduleAll(Context context) {
        cancelBonus(context);
        scheduleDaily(context);
    }
    /**
     * When the current step is not due yet, nothing is sent, but the next daily alarm is still
     * set, so the check repeats each day. Example: a count of 28 waits until 43 days have passed
     * since the bonus time, then stores 43 and sends.
     */
    public static void onLocalPushAlarm(Context context) {
        cancelBonus(context);
        // The push state steps through 1, 3, 7, 14 and 28 days, then grows by 15 each time
        int stateCount = Preferences.getInstance().getLocalPushCount();
        if (stateCount == 0) {
            Preferences.getInstance().setLocalPushCount(1);
            sendBonusPush(context, R.string.notification_1day_title, R.string.notification_1day_text);
        } else if (stateCount == 1) {
            if (isBonusDue(3)) {
                Preferences.getInstance().setLocalPushCount(3);
                sendBonusPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
            }
        } else if (stateCount == 3) {
            if (isBonusDue(7)) {
                Preferences.getInstance().setLocalPushCount(7);
                sendBonusPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
            }
        } else if (stateCount == 7) {
            if (isBonusDue(14)) {
                Preferences.getInstance().setLocalPushCount(14);
                sendBonusPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
            }
        } else if (stateCount == 14) {
            if (isBonusDue(28)) {
                Preferences.getInstance().setLocalPushCount(28);
                sendBonusPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
            }
        } else if (stateCount >= 28) {
            int nextCount = stateCount + 15;
            if (isBonusDue(nextCount)) {
                Preferences.getInstance().setLocalPushCount(nextCount);
                sendBonusPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
            }
        } else {
            return;
        }
        scheduleDaily(context);
    }
    /**
     * Joins the IDs with commas and leaves no trailing comma, because the loop breaks after the
     * last element; for example, [5, 12, 7, 30] becomes "5,12,7,30", the form parseBonusIds
     * expects.
     */
    private static void saveBonusIds(List<Integer> stampIds) {
        int size = stampIds.size();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            builder.append(stampIds.get(i));
            if (i == (size - 1)) {
                break;
            }
            builder.append(",");
        }
        Preferences.getInstance().setBonusIds(builder.toString());
    }
    /**
     * 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an int before it is added to the long
     * timestamp.
     */
    public static void scheduleDaily(Context context) {
        long time = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
        AlarmScheduler scheduler = new AlarmScheduler(context);
        scheduler.set(AlarmManager.RTC_WAKEUP, time, bonusPendingIntent(context));
    }
}
