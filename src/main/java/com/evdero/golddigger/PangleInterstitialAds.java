/*
 * Loads and shows full-screen video ads through TTAdSdk for script calls. interstitialInit builds
 * the shared loader and ad slot, then loads one ad and replies through its JSCall.
 * interstitialShow shows the cached ad and, when it closes, clears it and quietly loads the next
 * one. Later shows reuse the same slot without further init replies.
 */
package com.evdero.golddigger;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class PangleInterstitialAds {

    static TTAdManager ttAdManager;
    static TTAdNative mTTAdNative;
    static AdSlot adSlot;


    /**
     * The ad ready to show; null before the first load completes and between a close and the end
     * of the next load.
     */
    static TTFullScreenVideoAd cachedAd;

    public static void interstitialInit(final JSCall jsCall, final Activity activity) {
        ttAdManager = TTAdSdk.getAdManager();
        mTTAdNative = ttAdManager.createAdNative(activity);

        String adUnitId = jsCall.getString("adunitid", "");

        ttAdManager.requestPermissionIfNecessary(activity);

        adSlot = new AdSlot.Builder()
                .setCodeId(adUnitId)
                .build();

        loadNextAd( jsCall, activity, true );

    }

    /**
     * doJSCall is true only for the load started by init; reloads after a close report neither
     * success nor error.
     */
    private static void loadNextAd(final JSCall jsCall, final Activity activity, final boolean doJSCall) {
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if( doJSCall )
                    jsCall.done("event", "error", "result", false, "message", ("ad failed to load. Errorcode: " + code + ". SDK error message: " + message) );
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {

                // The ad is cached as soon as it loads; the later video-cached callback is
                // ignored.
                PangleInterstitialAds.cachedAd = ad;
                if( doJSCall )
                    jsCall.done("event", "interstitialinit", "result", true, "message", "Ad slot init success.");
            }

            @Override
            public void onFullScreenVideoCached() { }
        });

    }

    public static void interstitialShow(final JSCall jsCall, final Activity activity) {

        // The listener captures this call's JSCall and activity, so the close reply and the reload
        // use them.
        if ( cachedAd != null) {
            cachedAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override public void onAdShow() { }
                @Override public void onAdVideoBarClick() { }
                @Override public void onAdClose() {
                    jsCall.done("event", "adclosed");
                    PangleInterstitialAds.cachedAd = null;
                    loadNextAd(jsCall, activity, false);
                }
                @Override public void onVideoComplete() { }
                @Override public void onSkippedVideo() { }
            });
        }

        // An exception from the SDK during show becomes an error reply instead of propagating.
        try {
            if ( cachedAd != null) {
                cachedAd.showFullScreenVideoAd(activity);
            } else {
                jsCall.done("event", "error", "result", false, "message", "ads not ready" );
            }
        } catch(Exception ex) {
            jsCall.done("event", "error", "result", false, "message", "ad failed to show. SDK exception message: " + ex.getMessage() );
        }


    }

    /**
     * Releases nothing; the cached ad and the loader are kept.
     */
    public static void interstitialRelease(JSCall jsCall, Activity activity) {

    }

}
