package org.garvivo.android.catcollection;

import android.app.Activity;

public class NetworkActivity extends Activity {
}
