// Stand-in for the Google Mobile Ads SDK's AdListener, not the real one: AdView reports its load
// result to it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
