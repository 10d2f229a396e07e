// Stand-in for Google Mobile Ads' UnifiedNativeAdMapper: the native ad assets an adapter hands to the host.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.formats.NativeAd;

/**
 * Keeps only headline, body, call to action and icon; the real mapper holds more assets.
 */
public class UnifiedNativeAdMapper {
    private String headline;
    private String body;
    private String callToAction;
    private NativeAd.Image icon;

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public void setIcon(NativeAd.Image icon) {
        this.icon = icon;
    }
}
