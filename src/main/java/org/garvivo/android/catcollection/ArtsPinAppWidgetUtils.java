/*
 * Checks whether the launcher can pin widgets, asks it to pin the small widget, and turns off the
 * pin badge.
 */
package org.garvivo.android.catcollection;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;
import android.view.View;

import app.reminder.Preferences;

/** Asks the launcher to pin the small widget, where it supports that (API 26 and up). */
public class ArtsPinAppWidgetUtils {
    public static boolean isSupported() {
        // The short-circuit keeps the API 26 method from being called on older releases.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && AppWidgetManager.getInstance(CatApplication.instance).isRequestPinAppWidgetSupported();
    }

    public static void requestPin(Activity activity, View badge) {
        AppWidgetManager.getInstance(activity).requestPinAppWidget(new ComponentName(activity, PesoWidgetProvider.class), null, null);
        // The badge is hidden and the flag saved as soon as the request is sent, whether or not
        // the user accepts the pin.
        badge.setVisibility(View.GONE);
        Preferences.getInstance().setPinWidgetBadgeShown(false);
    }
}
