// Stand-in for Google Mobile Ads' MediationInterstitialAdCallback: interstitial events an adapter reports to the host.
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAdCallback {
    void reportAdClicked();

    void reportAdImpression();

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
