// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback, not the real one: what a
// shown full-screen ad reports.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    // The ad has already been shown (documented value).
    public static final int ERROR_CODE_AD_REUSED = 1;

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
