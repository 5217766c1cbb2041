// Stand-in for the Google Mobile Ads SDK's RewardedAd, not the real one. load succeeds for any
// non-empty ad unit id and fails with ERROR_CODE_INVALID_REQUEST otherwise. Each ad carries one
// reward ("coins", 1). show plays the ad as watched to the end: showed, reward earned, dismissed;
// a second show fails with ERROR_CODE_AD_REUSED. Callbacks are posted on the main looper.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static final String TAG = "RewardedAd";
    private static final String DOMAIN = "com.google.android.gms.ads";

    private final String adUnitId;
    private final RewardItem rewardItem = new RewardItem() {
        @Override
        public String getType() {
            return "coins";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    };
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Context and adRequest are ignored in this stub, whereas the SDK's load uses them to fetch an
     * ad over the network.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
            RewardedAdLoadCallback loadCallback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (adUnitId == null || adUnitId.isEmpty()) {
            LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID.", DOMAIN);
            main.post(() -> loadCallback.onAdFailedToLoad(error));
        } else {
            RewardedAd ad = new RewardedAd(adUnitId);
            main.post(() -> loadCallback.onAdLoaded(ad));
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public RewardItem getRewardItem() {
        return rewardItem;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /**
     * The activity is ignored in this stub, whereas the SDK displays the ad over it.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        boolean reused = shown;
        shown = true;
        Log.i(TAG, (reused ? "Rewarded ad already shown: " : "Showing rewarded ad: ") + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (reused) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(
                            FullScreenContentCallback.ERROR_CODE_AD_REUSED, "The ad has already been shown.", DOMAIN));
                }
                return;
            }
            if (callback != null) callback.onAdShowedFullScreenContent();
            listener.onUserEarnedReward(rewardItem);
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
