package common;

import android.content.Context;

import app.reminder.LocalPushScheduler;
import app.reminder.NotificationHelper;
import app.reminder.TimerScheduler;

/** Starts the background jobs: notification channels, the 5-minute battery watch, local pushes. */
public class ServiceStarter {
    public static void start(Context context) {
        // Creates the channels first, so any notification the later steps post has a channel.
        NotificationHelper.createChannels(context);
        TimerScheduler.onTimerCompleted(context);
        LocalPushScheduler.rescheduleAll(context);
    }
}
