package org.garvivo.android.catcollection;

import android.app.Activity;
import android.view.View;

public class ArtsPinAppWidgetUtils {
    public static boolean isSupported() {
        return false;
    }

    public static void requestPin(Activity activity, View badge) {
    }
}
