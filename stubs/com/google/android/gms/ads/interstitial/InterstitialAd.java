// Stand-in for the Google Mobile Ads SDK's InterstitialAd, not the real one. load succeeds for any
// non-empty ad unit id and fails with ERROR_CODE_INVALID_REQUEST otherwise. show plays the ad as
// watched to the end (showed, then dismissed); a second show fails with ERROR_CODE_AD_REUSED.
// Callbacks are posted on the main looper.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private static final String DOMAIN = "com.google.android.gms.ads";

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
            InterstitialAdLoadCallback loadCallback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (adUnitId == null || adUnitId.isEmpty()) {
            LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID.", DOMAIN);
            main.post(() -> loadCallback.onAdFailedToLoad(error));
        } else {
            InterstitialAd ad = new InterstitialAd(adUnitId);
            main.post(() -> loadCallback.onAdLoaded(ad));
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        boolean reused = shown;
        shown = true;
        Log.i(TAG, (reused ? "Interstitial ad already shown: " : "Showing interstitial ad: ") + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback == null) return;
            if (reused) {
                callback.onAdFailedToShowFullScreenContent(new AdError(
                        FullScreenContentCallback.ERROR_CODE_AD_REUSED, "The ad has already been shown.", DOMAIN));
            } else {
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
