package org.garvivo.android.catcollection;

import android.app.Activity;

import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public interface RewardListener {
        void onAdLoaded();

        void onAdFailedToLoad();
    }

    public static AdManager getInstance() {
        return instance;
    }

    public void loadRewardAd(Activity activity, RewardListener listener) {
    }

    public void showRewardAd(Activity activity, OnUserEarnedRewardListener listener) {
    }

    public void consumeReward() {
    }

    public boolean isRewardReady() {
        return false;
    }

    public void clearRewardReady() {
    }
}
