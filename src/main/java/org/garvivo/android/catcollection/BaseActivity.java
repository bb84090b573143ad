/*
 * Base screen that plays the click sound only while sound is on in Preferences.
 */
package org.garvivo.android.catcollection;

import android.app.Activity;

import app.reminder.Preferences;

public class BaseActivity extends Activity {
    protected void playClickSound() {
        if (Preferences.getInstance().isSoundEnabled()) {
            SoundPlayer.getInstance().playClick();
        }
    }
}
