/* Stand-in for the ad SDK's native ad (see README, stubs/): a fixed headline and a plain icon. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;

public class NativeAd {
    public static void load(Context context, String adUnitId, AdRequest request, AdLoadCallback<NativeAd> callback) {
        AdLoadCallback.answer(context, adUnitId, request, callback, new NativeAd());
    }

    public String getHeadline() {
        return "Stand-in ad";
    }

    public Drawable getIcon() {
        return new ColorDrawable(0xFF26A69A);
    }
}
