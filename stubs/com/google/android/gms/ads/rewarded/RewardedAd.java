// Stand-in for the Google Mobile Ads SDK: no network, nothing is shown. Not the real library.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private static final RewardItem REWARD = new RewardItem() {
    };

    private FullScreenContentCallback callback;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
            RewardedAdLoadCallback loadCallback) {
        post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        FullScreenContentCallback c = callback;
        post(() -> {
            if (c != null) {
                c.onAdShowedFullScreenContent();
            }
            // The reward is granted at once with nothing shown, while the real SDK grants it only
            // once the user has earned it from the displayed ad.
            listener.onUserEarnedReward(REWARD);
            if (c != null) {
                c.onAdDismissedFullScreenContent();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
