package org.garvivo.android.catcollection.activity;

import android.app.Activity;

public class FlashLightActivity extends Activity {
}
