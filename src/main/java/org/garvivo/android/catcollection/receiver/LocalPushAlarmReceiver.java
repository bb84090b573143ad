/*
 * Forwards the daily local-push alarm broadcast to LocalPushScheduler.onLocalPushAlarm with the
 * receiving context, and does nothing else.
 */
package org.garvivo.android.catcollection.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.reminder.LocalPushScheduler;

/** The daily local-push alarm. */
public class LocalPushAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LocalPushScheduler.onLocalPushAlarm(context);
    }
}
