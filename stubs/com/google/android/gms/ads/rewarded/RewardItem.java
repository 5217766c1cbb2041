// Stand-in for the Google Mobile Ads SDK's RewardItem, not the real one: a reward's type and
// amount.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
