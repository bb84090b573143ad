/*
 * Draws each small widget with the battery level and either its chosen stamp or the battery-stage
 * character. A tap opens MainActivity with the widget id and size attached. The custom battery
 * broadcast redraws all widgets of the receiving class, and PesoWidgetProvider2 reuses the same
 * drawing with isBig returning true.
 */
package org.garvivo.android.catcollection;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import app.reminder.BatteryState;
import app.reminder.Preferences;
import app.reminder.StampManager;

/** The small home-screen widget: the battery level and the chosen stamp or the character. */
public class PesoWidgetProvider extends AppWidgetProvider {
    /**
     * Covers only this class's widgets; the big widget has its own method in PesoWidgetProvider2.
     */
    public static int[] getWidgetIds(Context context) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, PesoWidgetProvider.class));
    }

    /**
     * Overridden by the big widget, and sent with the tap intent so the screen it opens knows the
     * size.
     */
    protected boolean isBig() {
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super handles the standard widget broadcasts first; this action adds a redraw of every
        // widget after a battery change.
        if ("org.garvivo.android.catcollection.action.BATTERY_CHANGED".equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // getClass() makes a PesoWidgetProvider2 receiver redraw its own big widgets, not the
            // small ones.
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, getClass())));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
        for (int widgetId : widgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            // For example, a level of 57 shows "57%".
            views.setTextViewText(R.id.TextWidgetLevel, BatteryState.level + "%");
            int stampId = Preferences.getInstance().getWidgetStamp(widgetId);
            // Stamp 0 is the stored default for "none chosen", so the character for the battery
            // stage is used instead.
            views.setImageViewResource(R.id.ImageWidget, stampId > 0 ? StampManager.getInstance().getImageResId(stampId)
                    : MainActivity.characterImages[MainActivity.levelToStage(BatteryState.level)][0]);
            // The widget id travels as the last segment of the data URI, which MainActivity parses.
            Intent intent = new Intent(context, MainActivity.class);
            intent.setData(ContentUris.withAppendedId(Uri.parse("content://" + context.getPackageName() + "/widget"), widgetId));
            intent.putExtra("is_big", isBig());
            views.setOnClickPendingIntent(R.id.LayoutWidget, PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // Each widget gets its own RemoteViews, built fresh in every pass.
            manager.updateAppWidget(widgetId, views);
        }
    }
}
