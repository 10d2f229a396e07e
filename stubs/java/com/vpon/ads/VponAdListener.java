// Stand-in for Vpon's VponAdListener: ad events, empty by default.
package com.vpon.ads;

public abstract class VponAdListener {
    public void onAdClicked() {}

    public void onAdClosed() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdImpression() {}

    public void onAdLeftApplication() {}

    public void onAdLoaded() {}

    public void onAdOpened() {}
}
