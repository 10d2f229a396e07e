// Stand-in for Google Mobile Ads' AdView: a banner that loads a placeholder creative, or fails an empty ad unit id as an invalid request.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdPlaceholder;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdPlaceholder.post(() -> {
            if (AdPlaceholder.isInvalid(adUnitId)) {
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                            "Invalid ad unit id", "com.google.android.gms.ads", null, null));
                }
                return;
            }
            // A null size fills 0 by 0 here, while Google Mobile Ads throws IllegalStateException
            // when size or ad unit id is unset before loadAd.
            AdPlaceholder.fill(this, adSize == null ? 0 : adSize.width, adSize == null ? 0 : adSize.height);
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }
}
