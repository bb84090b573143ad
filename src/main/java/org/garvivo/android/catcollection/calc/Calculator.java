package org.garvivo.android.catcollection.calc;

import android.app.Activity;

public class Calculator extends Activity {
}
