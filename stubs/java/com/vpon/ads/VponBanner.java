// Stand-in for Vpon's VponBanner: a banner that loads a placeholder creative, or fails an empty license key as an invalid request.
package com.vpon.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdPlaceholder;

public class VponBanner extends FrameLayout {
    private final String licenseKey;
    private final VponAdSize adSize;
    private VponAdListener listener;

    public VponBanner(Context context, String licenseKey, VponAdSize adSize) {
        super(context);
        this.licenseKey = licenseKey;
        this.adSize = adSize;
    }

    public void setAdListener(VponAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(VponAdRequest request) {
        AdPlaceholder.post(() -> {
            if (AdPlaceholder.isInvalid(licenseKey)) {
                if (listener != null) {
                    listener.onAdFailedToLoad(VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode());
                }
                return;
            }
            AdPlaceholder.fill(this, adSize.width, adSize.height);
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    /**
     * Pause and resume do nothing in this stub, and loadAd ignores its request and never reaches
     * the network.
     */
    public void pause() {}

    public void resume() {}

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
