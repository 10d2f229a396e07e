// Stand-in for AppLovin MAX's MaxAdView: a banner that loads a placeholder creative, or fails an empty ad unit id.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import standin.AdPlaceholder;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAd ad = new MaxAd() {};
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    /**
     * The format is ignored, so an MREC view here loads like any other; the real MaxAdView
     * requests ads in the given format.
     */
    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Context context) {
        this(adUnitId, context);
    }

    public void setExtraParameter(String key, String value) {}

    public void stopAutoRefresh() {}

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdPlaceholder.post(() -> {
            if (AdPlaceholder.isInvalid(adUnitId)) {
                if (listener != null) {
                    MaxError error = () -> "Invalid ad unit id";
                    listener.onAdLoadFailed(adUnitId, error);
                }
                return;
            }
            AdPlaceholder.fill(this, 0, 0);
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
