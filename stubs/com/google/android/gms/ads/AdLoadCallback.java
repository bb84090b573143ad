/* Stand-in for the ad SDK's load callback (see README, stubs/). */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class AdLoadCallback<AdT> {
    public abstract void onAdLoaded(AdT ad);

    public abstract void onAdFailedToLoad(String message);

    /** Logs the request as the SDK would send it, then answers on the main thread with the ad. */
    public static <AdT> void answer(Context context, String adUnitId, AdRequest request, final AdLoadCallback<AdT> callback, final AdT ad) {
        Log.i("MobileAds", "load " + adUnitId + (request.nonPersonalized ? " (non-personalized)" : " (personalized)"));
        // Always loads; the real SDK's loads can fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdLoaded(ad);
            }
        });
    }
}
