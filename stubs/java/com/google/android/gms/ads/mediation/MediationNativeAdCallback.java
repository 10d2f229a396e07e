// Stand-in for Google Mobile Ads' MediationNativeAdCallback: native ad events an adapter reports to the host.
package com.google.android.gms.ads.mediation;

public interface MediationNativeAdCallback {
    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
