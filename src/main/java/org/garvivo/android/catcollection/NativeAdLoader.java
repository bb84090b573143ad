package org.garvivo.android.catcollection;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

import common.TrackingConsent;

/** Loads one native ad and shows its icon and headline. */
public class NativeAdLoader {
    /** keepOnFailure: leave the views shown when no ad loads; otherwise both are hidden. */
    public void load(Activity activity, final View icon, final View text, final boolean keepOnFailure) {
        // icon must be an ImageView and text a TextView, or the casts in onAdLoaded throw
        // ClassCastException.
        NativeAd.load(activity, "native", TrackingConsent.adRequest(), new AdLoadCallback<NativeAd>() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                ((ImageView) icon).setImageDrawable(ad.getIcon());
                ((TextView) text).setText(ad.getHeadline());
            }

            @Override
            public void onAdFailedToLoad(String message) {
                // With keepOnFailure set, the views keep whatever they showed before the load.
                if (!keepOnFailure) {
                    icon.setVisibility(View.GONE);
                    text.setVisibility(View.GONE);
                }
            }
        });
    }
}
