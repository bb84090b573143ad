package org.garvivo.android.catcollection.activity;

import android.app.Activity;

public class BatteryGachaActivity extends Activity {
}
