// Stand-in for Facebook Audience Network's AdView: a banner that loads a placeholder creative, or fails an empty placement id.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdPlaceholder;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public LoadConfig buildLoadAdConfig() {
        return new LoadConfig();
    }

    /**
     * Unlike Audience Network, which requests a creative over the network, this stub posts a local
     * placeholder fill and never reports clicks or impressions.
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
            AdPlaceholder.fill(this, 0, adSize.height);
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }

    public static class LoadConfig {
        private AdListener listener;

        public LoadConfig withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return this;
        }
    }
}
