// Stand-in for the Audience Network SDK's com.facebook.ads.InterstitialAdListener, not the real
// one: adds the display and dismissal of an interstitial.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
