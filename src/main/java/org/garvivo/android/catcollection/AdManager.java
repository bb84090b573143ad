/*
 * Loads one rewarded ad into a shared singleton, shows it on request, and tracks whether a reward
 * is waiting. The flow is loadRewardAd, then showRewardAd, then consumeReward once the reward is
 * earned, then clearRewardReady after the reward is announced.
 */
package org.garvivo.android.catcollection;

import android.app.Activity;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;

import common.TrackingConsent;

/** Loads and shows the rewarded video ad; isRewardReady tells that a reward was earned and not yet announced. */
public class AdManager {
    private static final AdManager instance = new AdManager();
    /**
     * Null until a load succeeds, and again after a failed load or a consumed reward.
     */
    private RewardedAd rewardedAd;
    /**
     * Set only by consumeReward and cleared only by clearRewardReady.
     */
    private boolean rewardReady;

    public interface RewardListener {
        void onAdLoaded();

        void onAdFailedToLoad();
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * The listener hears of success or failure only after rewardedAd has been updated, so it can
     * call showRewardAd straight away.
     */
    public void loadRewardAd(Activity activity, final RewardListener listener) {
        RewardedAd.load(activity, "reward", TrackingConsent.adRequest(), new AdLoadCallback<RewardedAd>() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(String message) {
                // Clearing the ad on failure stops an older loaded ad from being shown after a
                // newer load fails.
                rewardedAd = null;
                listener.onAdFailedToLoad();
            }
        });
    }

    public void showRewardAd(Activity activity, OnUserEarnedRewardListener listener) {
        // Does nothing when no ad is loaded, so the earned-reward listener isn't called.
        if (rewardedAd != null) {
            rewardedAd.show(activity, listener);
        }
    }

    /**
     * Drops the used ad so it can't be shown twice; a new load is needed before the next show.
     */
    public void consumeReward() {
        rewardedAd = null;
        rewardReady = true;
    }

    public boolean isRewardReady() {
        return rewardReady;
    }

    public void clearRewardReady() {
        rewardReady = false;
    }
}
