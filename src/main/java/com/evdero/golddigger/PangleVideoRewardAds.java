/*
 * Rewarded-video version of the same pattern. Init builds a vertical ad slot and loads one ad,
 * replying "rewardinit" or an error. Show attaches a listener that gathers events into one map and
 * sends it once when the ad closes, then clears the cache and reloads without replying. Show
 * returns an error at once when no ad is cached.
 */
package com.evdero.golddigger;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.HashMap;

public class PangleVideoRewardAds {

    static TTAdManager ttAdManager;
    static TTAdNative mTTAdNative;
    static AdSlot adSlot;
    static TTRewardVideoAd cachedAd;

    public static void rewardVideoInit(final JSCall jsCall, final Activity activity) {

        ttAdManager = TTAdSdk.getAdManager();
        ttAdManager.requestPermissionIfNecessary(activity);
        // The loader is built on the application context; the Activity is used only for the
        // permission request and for showing.
        mTTAdNative = ttAdManager.createAdNative(activity.getApplicationContext());

        String adUnitId = jsCall.getString("adunitid", "");

        adSlot = new AdSlot.Builder()
                .setCodeId(adUnitId)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();

        loadNextAd( jsCall, activity, true );

    }

    /**
     * Reloads after a close pass false, so a failed reload goes unreported and the next show
     * answers "wasn't loaded yet".
     */
    private static void loadNextAd(final JSCall jsCall, final Activity activity, final boolean doJSCall) {
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if( doJSCall )
                    jsCall.done("event", "error", "result", false, "message", ("ad failed to load with no specific error. Errorcode: " + code + ". SDK error message: " + message) );
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {

                cachedAd = ad;
                if( doJSCall )
                    jsCall.done("event", "rewardinit", "result", true, "message", "Ad slot init success.");
            }

            @Override
            public void onRewardVideoCached() { }

        });

    }

    public static void rewardVideoShow(final JSCall jsCall, final Activity activity) {

        if( cachedAd == null ) {
            jsCall.done("event", "error", "result", false, "message", "The rewarded ad wasn't loaded yet.");
            return;
        }

        cachedAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            // Built for each show; its event, result and, after a verified reward, type and amount
            // form the single close reply.
            private HashMap<String, Object> resultMap = new HashMap<>();

            @Override
            public void onAdShow() {
                resultMap.put( "event", "adopened" );
            }
            @Override public void onAdVideoBarClick() { }

            @Override
            public void onAdClose() {
                // Overwrites "adopened", so the reply always says adclosed; result stays absent if
                // no completion, error, skip or verification came first.
                resultMap.put( "event", "adclosed" );
                synchronized (jsCall) {
                    jsCall.done( resultMap );
                }
                // Cleared before the reload so that a show during loading gets the not-loaded
                // error instead of the closed ad.
                PangleVideoRewardAds.cachedAd = null;
                loadNextAd(jsCall, activity, false);
            }

            // The first of complete, error or skip decides the result unless a reward was verified.
            @Override
            public void onVideoComplete() {
                if( !resultMap.containsKey( "result" ) ) {
                    resultMap.put( "result", true );
                }
            }

            @Override
            public void onVideoError() {
                if( !resultMap.containsKey( "result" ) ) {
                    resultMap.put("result", false);
                }
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                // Sets result to rewardVerify, overriding an earlier complete, error or skip. The
                // amount is sent as a String, e.g. 10 becomes "10".
                resultMap.put("type", rewardName );
                resultMap.put("amount", "" + rewardAmount );
                resultMap.put("result", rewardVerify );
            }

            @Override
            public void onSkippedVideo() {
                // Example: a skip then close replies result false, while a skip followed by a
                // verify with true replies result true.
                if( !resultMap.containsKey( "result" ) ) {
                    resultMap.put("result", false);
                }
            }


        });

        // An SDK exception during show becomes an error reply on the same JSCall that would later
        // receive the close.
        try {
            cachedAd.showRewardVideoAd( activity );
        } catch(Exception ex) {
            jsCall.done("event", "error", "result", false, "message", "ad failed to show. SDK exception message: " + ex.getMessage() );
        }


    }

    /**
     * Releases nothing; the cached ad and the loader are kept.
     */
    public static void rewardVideoRelease(JSCall jsCall, Activity activity) {

    }

}
