// Stand-in for AppLovin MAX's MaxInterstitialAd: loads a placeholder (empty ad unit id fails) and shows it in a full-screen dialog.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import standin.AdPlaceholder;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Context context;
    private final MaxAd ad = new MaxAd() {};
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * No ad is requested: any id that passes AdPlaceholder.isInvalid loads on a post, while the
     * real MAX SDK requests one and can fail for no fill.
     */
    public void loadAd() {
        AdPlaceholder.post(() -> {
            if (AdPlaceholder.isInvalid(adUnitId)) {
                if (listener != null) {
                    MaxError error = () -> "Invalid ad unit id";
                    listener.onAdLoadFailed(adUnitId, error);
                }
                return;
            }
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        AdPlaceholder.showInterstitial(context, () -> {
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        });
        AdPlaceholder.post(() -> {
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
        });
    }
}
