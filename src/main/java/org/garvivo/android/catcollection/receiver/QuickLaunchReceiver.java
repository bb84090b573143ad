package org.garvivo.android.catcollection.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.catcollection.MainActivity;

/** Below API 31 the quick-launch buttons broadcast here; opens MainActivity with the same action. */
public class QuickLaunchReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent activityIntent = new Intent(context, MainActivity.class);
        // MainActivity picks its target from the action, so the action is copied unchanged.
        activityIntent.setAction(intent.getAction());
        // A receiver's context is not an activity, so starting an activity from it needs a new
        // task.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activityIntent);
    }
}
