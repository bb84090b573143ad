/*
 * Reads the battery level and charging status from an ACTION_BATTERY_CHANGED intent and stores
 * them in BatteryState. It then tells any placed home-screen widgets and redraws the ongoing
 * quick-launch notification. register attaches a receiver that handles one delivery and then
 * unregisters itself, and TimerScheduler calls it every five minutes. Because this broadcast is
 * sticky, registering delivers the current battery intent at once. NotificationHelper reads
 * BatteryState, so updateLevel must run before updateNotification.
 */
package app.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import org.garvivo.android.catcollection.PesoWidgetProvider;
import org.garvivo.android.catcollection.PesoWidgetProvider2;

public class BatteryMonitor {
    /**
     * Handles one battery intent, then unregisters itself from the application context it was
     * registered on.
     */
    private static final BroadcastReceiver onceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                BatteryMonitor.onBatteryChanged(context, intent);
                context.getApplicationContext().unregisterReceiver(this);
            }
        }
    };
    private static final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                BatteryMonitor.onBatteryChanged(context, intent);
            }
        }
    };
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // The registerReceiver overload that takes flags exists only from API 33;
        // RECEIVER_NOT_EXPORTED stops other apps from sending to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(onceReceiver,
                    filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(onceReceiver,
                    filter);
        }
    }
    private static boolean hasWidgets2(Context context) {
        int[] widgetIds = PesoWidgetProvider2.getWidgetIds(context);
        return widgetIds != null && widgetIds.length > 0;
    }
    private static boolean hasWidgets(Context context) {
        int[] widgetIds = PesoWidgetProvider.getWidgetIds(context);
        return widgetIds != null && widgetIds.length > 0;
    }
    /**
     * The result of updateLevel is ignored, so the widgets and the notification are refreshed on
     * every call, even when nothing changed.
     */
    public static void onBatteryChanged(Context context, Intent intent) {
        updateLevel(intent);
        notifyWidgets(context);
        updateNotification(context);
    }
    /**
     * Returns true when either stored value changed. Missing extras read as 0, and the level is
     * clamped to 0–100 so it can index NotificationHelper's 101-entry icon table; for example, an
     * extra of 150 is stored as 100.
     */
    public static boolean updateLevel(Intent intent) {
        if (intent == null) {
            return false;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        if (level < 0) {
            level = 0;
        }
        if (level > 100) {
            level = 100;
        }
        boolean isUpdated = false;
        if (BatteryState.level != level) {
            BatteryState.level = level;
            isUpdated = true;
        }
        if (BatteryState.status != status) {
            BatteryState.status = status;
            isUpdated = true;
        }
        return isUpdated;
    }
    public static void updateNotification(Context context) {
        NotificationHelper.showQuickLaunch(context);
    }
    /**
     * Each widget provider gets its own explicit broadcast, sent only when it reports at least one
     * placed widget; a null ID array counts as none.
     */
    public static void notifyWidgets(Context context) {
        if (hasWidgets2(context)) {
            Intent widgetIntent = new Intent(context, PesoWidgetProvider2.class);
            widgetIntent.setAction("org.garvivo.android.catcollection.action.BATTERY_CHANGED");
            context.sendBroadcast(widgetIntent);
        }
        if (hasWidgets(context)) {
            Intent widgetIntent = new Intent(context, PesoWidgetProvider.class);
            widgetIntent.setAction("org.garvivo.android.catcollection.action.BATTERY_CHANGED");
            context.sendBroadcast(widgetIntent);
        }
    }
}
