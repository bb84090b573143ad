package org.garvivo.android.catcollection;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class PesoWidgetProvider extends AppWidgetProvider {
    public static int[] getWidgetIds(Context context) {
        return new int[0];
    }
}
