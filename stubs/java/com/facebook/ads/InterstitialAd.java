// Stand-in for Facebook Audience Network's InterstitialAd: loads a placeholder (empty placement id fails) and shows it in a full-screen dialog.
package com.facebook.ads;

import android.content.Context;

import standin.AdPlaceholder;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public LoadConfig buildLoadAdConfig() {
        return new LoadConfig();
    }

    /**
     * No request leaves the device here: the load result is posted locally, and onAdClicked is
     * never called.
     */
    public void loadAd(LoadConfig config) {
        listener = config.listener;
        AdPlaceholder.post(() -> {
            if (AdPlaceholder.isInvalid(placementId)) {
                if (listener != null) {
                    listener.onError(this, new AdError("Invalid placement id"));
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        AdPlaceholder.showInterstitial(context, () -> {
            if (listener != null) {
                listener.onInterstitialDismissed(this);
            }
        });
        AdPlaceholder.post(() -> {
            if (listener != null) {
                listener.onInterstitialDisplayed(this);
                listener.onLoggingImpression(this);
            }
        });
        return true;
    }

    public static class LoadConfig {
        private InterstitialAdListener listener;

        public LoadConfig withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return this;
        }
    }
}
