/*
 * Reads and writes the system screen brightness on the 0 to 255 slider.
 */
package org.garvivo.android.catcollection;

import android.provider.Settings;

/** Sets the system screen brightness (0-255) in manual mode. */
public class BrightnessActivity extends SliderActivity {
    @Override
    int max() {
        return 255;
    }

    @Override
    int current() {
        // Returns 128 when the setting has never been stored.
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    @Override
    void apply(int value) {
        // Manual mode is set first so that automatic brightness doesn't override the written
        // value.
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
    }
}
