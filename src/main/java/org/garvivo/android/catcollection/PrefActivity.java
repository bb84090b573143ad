package org.garvivo.android.catcollection;

import android.app.Activity;

public class PrefActivity extends Activity {
}
