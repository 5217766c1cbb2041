// Stand-in for the Google Mobile Ads SDK's OnUserEarnedRewardListener, not the real one: gets the
// reward of a rewarded ad watched to the end.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
