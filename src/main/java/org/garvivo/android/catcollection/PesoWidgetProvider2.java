package org.garvivo.android.catcollection;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

/** The big home-screen widget; it shows what the small one shows. */
public class PesoWidgetProvider2 extends PesoWidgetProvider {
    /**
     * Hides the parent's static method so that the lookup uses this class's component.
     */
    public static int[] getWidgetIds(Context context) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, PesoWidgetProvider2.class));
    }

    @Override
    protected boolean isBig() {
        return true;
    }
}
