package org.garvivo.android.catcollection;

import android.app.Activity;
import android.view.View;

public class NativeAdLoader {
    public void load(Activity activity, View icon, View text, boolean large) {
    }
}
