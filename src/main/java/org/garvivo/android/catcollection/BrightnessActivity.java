package org.garvivo.android.catcollection;

import android.app.Activity;

public class BrightnessActivity extends Activity {
}
