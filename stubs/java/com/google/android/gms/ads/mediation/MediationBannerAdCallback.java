// Stand-in for Google Mobile Ads' MediationBannerAdCallback: banner events an adapter reports to the host.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback {
    void reportAdClicked();

    void reportAdImpression();

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
