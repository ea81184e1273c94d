// Stand-in for the Google Mobile Ads SDK: no network, nothing is shown. Not the real library.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}
