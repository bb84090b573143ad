package org.garvivo.android.catcollection;

import android.app.Activity;

public class WidgetDesginActivity extends Activity {
}
