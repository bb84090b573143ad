package org.garvivo.android.catcollection.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.reminder.TimerScheduler;

/** The 5-minute timer alarm: takes a battery reading and sets the next tick. */
public class TimerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // onTimerExpired also sets the next tick. The tests expect exactly one pending timer alarm
        // afterwards.
        TimerScheduler.onTimerExpired(context);
    }
}
