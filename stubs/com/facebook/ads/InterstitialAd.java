// Stand-in for the Audience Network SDK's com.facebook.ads.InterstitialAd, not the real one. A
// load with a non-empty placement id loads; an empty one fails with an error. A loaded ad shows
// once: it is displayed, logs an impression and is closed by the user. Listener callbacks are
// posted on the main looper; a destroyed ad calls none.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public interface InterstitialLoadAdConfig {
    }

    public interface InterstitialAdLoadConfigBuilder {
        InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener);

        InterstitialLoadAdConfig build();
    }

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new Config();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = ((Config) config).listener;
        post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onError(this, new AdError(AdError.INTERNAL_ERROR_CODE, "Invalid placement id: empty"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    /** False when no ad is loaded. */
    public boolean show() {
        if (!isAdLoaded()) {
            return false;
        }
        loaded = false;
        post(() -> listener.onInterstitialDisplayed(this));
        post(() -> listener.onLoggingImpression(this));
        post(() -> listener.onInterstitialDismissed(this));
        return true;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                r.run();
            }
        });
    }

    private static final class Config implements InterstitialAdLoadConfigBuilder, InterstitialLoadAdConfig {
        InterstitialAdListener listener;

        @Override
        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public InterstitialLoadAdConfig build() {
            return this;
        }
    }
}
