package org.garvivo.android.catcollection;

import android.app.Activity;

public class InfoActivity extends Activity {
}
