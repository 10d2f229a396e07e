// Stand-in for Vpon's VponInterstitialAd: loads a placeholder (empty license key: invalid request) and shows it in a full-screen dialog.
package com.vpon.ads;

import android.content.Context;

import standin.AdPlaceholder;

public class VponInterstitialAd {
    private final Context context;
    private final String licenseKey;
    private VponAdListener listener;
    private boolean ready;

    public VponInterstitialAd(Context context, String licenseKey) {
        this.context = context;
        this.licenseKey = licenseKey;
    }

    public void setAdListener(VponAdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored here, and a load only sets the ready flag. Because show clears that
     * flag, each load allows one show.
     */
    public void loadAd(VponAdRequest request) {
        AdPlaceholder.post(() -> {
            if (AdPlaceholder.isInvalid(licenseKey)) {
                if (listener != null) {
                    listener.onAdFailedToLoad(VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode());
                }
                return;
            }
            ready = true;
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        AdPlaceholder.showInterstitial(context, () -> {
            if (listener != null) {
                listener.onAdClosed();
            }
        });
        AdPlaceholder.post(() -> {
            if (listener != null) {
                listener.onAdOpened();
                listener.onAdImpression();
            }
        });
    }
}
