/*
 * Wraps the system alarm service so callers set and cancel alarms through one object. The same
 * PendingIntent passed to set must later be passed to cancel.
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

/** Sets and cancels the app's alarms; type is an AlarmManager type. */
public class AlarmScheduler {
    private final AlarmManager alarmManager;

    public AlarmScheduler(Context context) {
        // The service is looked up once in the constructor, and each later call reuses it.
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void set(int type, long triggerAtMillis, PendingIntent operation) {
        alarmManager.set(type, triggerAtMillis, operation);
    }

    public void cancel(PendingIntent operation) {
        alarmManager.cancel(operation);
    }
}
