/*
 * Starts the ad SDK at most once per process, whichever activity calls first.
 */
package common;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

/** Starts the ad SDK once per process. */
public class AppInitializer {
    /**
     * The flag is static, so the guard is shared by every instance and lasts for the process.
     */
    private static boolean initialized;

    public void initialize(Activity activity) {
        if (!initialized) {
            initialized = true;
            MobileAds.initialize(activity.getApplicationContext());
        }
    }
}
