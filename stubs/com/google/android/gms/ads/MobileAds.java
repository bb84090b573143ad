/* Stand-in for the ad SDK's entry point (see README, stubs/): nothing to start here but a log line. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context) {
        // Only logs, unlike the real SDK's initialization.
        Log.i("MobileAds", "stand-in ad SDK initialized for " + context.getPackageName());
    }
}
