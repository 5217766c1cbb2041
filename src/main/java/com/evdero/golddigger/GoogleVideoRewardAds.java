/*
 * Loads and shows one Google rewarded video ad for script calls. rewardVideoInit builds a new
 * GoogleAdsListener, stores it as the current one and starts loading on the UI thread; load
 * results go to the init JSCall. rewardVideoShow hands its own JSCall to that listener and shows
 * the ad on the UI thread. The close event is reported through the show JSCall, as "adcompleted"
 * only when a reward was earned during that showing. load runs only from rewardVideoInit, so each
 * further ad needs another init.
 */
package com.evdero.golddigger;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.HashMap;

public class GoogleVideoRewardAds {

    /**
     * Listener from the latest rewardVideoInit; null before the first init and replaced by each
     * later one.
     */
    private static GoogleAdsListener rewardVideo;


    private static class GoogleAdsListener
    {
        /**
         * JSCall of the latest rewardVideoShow, which gets the close event and the not-loaded
         * error; null until show is first called.
         */
        JSCall rewardResultCallback;

        private final RewardedAd rewardedAd;

        /**
         * JSCall from init; it gets load results, "adopened" and every error passed through
         * reportError, including failures to show.
         */
        private final JSCall rewardVideosCallback;
        private final Activity activity;

        /**
         * Whether a reward was earned during the current showing: reset when the ad opens, set by
         * onUserEarnedReward and read when it closes.
         */
        Boolean result = false;

        GoogleAdsListener(Activity activity, String adUnitId, JSCall rewardVideosCallback) {

            this.activity = activity;

            this.rewardVideosCallback = rewardVideosCallback;

            rewardedAd = new RewardedAd(this.activity, adUnitId);

        }

        /**
         * Turns a load or show error into one reply with an event name, result false and a
         * message; an unlisted code gives event "error" with the number in the message.
         */
        public void reportError(AdError adError) {
            Log.i("Wrapper", "Reward based video ad failed to load.");
            int errorCode = adError.getCode();

            // Every reply to this JSCall in the class is sent while holding its monitor.
            synchronized (rewardVideosCallback) {
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        rewardVideosCallback.done("event", "internalerror", "result", false, "message", "Something happened internally; for instance, an invalid response was received from the ad server");
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        rewardVideosCallback.done("event", "invalidrequest", "result", false, "message", "The ad request was invalid; for instance, the ad unit ID was incorrect");
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        rewardVideosCallback.done("event", "networkerror", "result", false, "message", "The ad request was unsuccessful due to network connectivity");
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        rewardVideosCallback.done("event", "nofill", "result", false, "message", "The ad request was successful, but no ad was returned due to lack of ad inventory");
                        break;
                    case AdRequest.ERROR_CODE_APP_ID_MISSING:
                        rewardVideosCallback.done("event", "appidmissing", "result", false, "message", "The ad request was not made due to a missing app ID");
                        break;
                    case AdRequest.ERROR_CODE_MEDIATION_NO_FILL:
                        rewardVideosCallback.done("event", "mediationnofill", "result", false, "message", "The mediation adapter did not fill the ad request");
                        break;
                    default:
                        rewardVideosCallback.done("event", "error", "result", false, "message", "ad failed to load with no specific error. Errorcode: " + errorCode);
                        break;
                }
            }
        }

        public void load() {
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    // Ad successfully loaded.
                    Log.i("Wrapper", "Reward based video ad is received.");
                    synchronized (rewardVideosCallback) {
                        rewardVideosCallback.done("event", "adloaded", "result", true);
                    }
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    // Ad failed to load.
                    reportError( loadAdError );
                }
            };
            // No reply is sent here; the init JSCall hears only once the SDK calls one of the two
            // callbacks above.
            rewardedAd.loadAd(new PublisherAdRequest.Builder().build(), adLoadCallback);
        }


        public void show() {
            // Only an ad whose load has finished can be shown; otherwise the show JSCall gets an
            // error at once.
            if (rewardedAd.isLoaded()) {
                RewardedAdCallback adCallback = new RewardedAdCallback() {
                    // Last reward reported during this showing; if it stays null, the completion
                    // reply carries no type or amount.
                    private RewardItem rewardItem;
                    @Override
                    public void onRewardedAdOpened() {
                        // Ad opened.
                        Log.i("Wrapper", "Opened reward based video ad.");
                        // The flag is shared across showings, so it is reset on open to keep an
                        // earlier reward from counting.
                        result = false;
                        synchronized (rewardVideosCallback) {
                            rewardVideosCallback.done("event", "adopened", "result", true);
                        }
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        // Ad closed.
                        Log.i("Wrapper", "Reward based video ad is closed.");
                        // Locks and replies on the show JSCall, not on the init one.
                        synchronized (rewardResultCallback) {
                            // Example: a reward of type "coins" with amount 5 gives event
                            // adcompleted, result true, type coins, amount 5; closing before any
                            // reward gives adclosed with result false.
                            if (result) {
                                HashMap<String, Object> resultMap = new HashMap<>();
                                resultMap.put( "event", "adcompleted" );
                                resultMap.put( "result", true );
                                if( rewardItem != null ) {
                                    resultMap.put("type", rewardItem.getType());
                                    resultMap.put("amount", rewardItem.getAmount() );
                                }
                                rewardResultCallback.done( resultMap );
                            } else {
                                rewardResultCallback.done("event", "adclosed", "result", false);
                            }
                        }
                    }

                    @Override
                    public void onUserEarnedReward(RewardItem item) {
                        // User earned reward.
                        Log.e("Wrapper", "Reward received with currency: " + item.getType() + ", amount " + item.getAmount() + ".");
                        result = true;
                        rewardItem = item;
                    }

                    // A failure to show is routed through reportError to the init JSCall, not to
                    // the show JSCall.
                    @Override
                    public void onRewardedAdFailedToShow(AdError adError) {
                        // Ad failed to display
                        reportError( adError );
                    }
                };
                rewardedAd.show(activity, adCallback);

            } else {
                rewardResultCallback.done("event", "error", "result", false, "message", "The rewarded ad wasn't loaded yet.");
                Log.d("TAG", "The rewarded ad wasn't loaded yet.");
            }
        }
    }

    /**
     * Replaces any earlier listener, even one that is still loading or showing, and replies only
     * through the load callbacks.
     */
    public static void rewardVideoInit(final JSCall jsCall, Activity activity) {
        String adUnitId = jsCall.getString("adunitid", "");

        // The final copy is taken now, so load runs on this listener even if another init replaces
        // the field before the Runnable runs.
        final GoogleAdsListener finalRewardVideo = rewardVideo = new GoogleAdsListener(activity, adUnitId, jsCall);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finalRewardVideo.load();
            }
        });
    }

    public static void rewardVideoShow(final JSCall jsCall, final Activity activity) {

        // The ad unit id is read only for the error text; the ad shown is whatever the last init
        // loaded.
        String id = jsCall.getString("adunitid", "");
        // Read once into a local so the null check and the Runnable use the same listener.
        GoogleAdsListener rv = rewardVideo;
        if( rv == null ) {
            Log.e( "Wrapper", "Uninitialized interstitial with id: " + id );
            jsCall.done("event", "error", "result", false, "message", "Uninitialized interstitial with id: " + id );
            return;
        }

        // Set before posting to the UI thread so that show and its close callback reply to this
        // call.
        rv.rewardResultCallback = jsCall;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rv.show();
            }
        });

    }

}
