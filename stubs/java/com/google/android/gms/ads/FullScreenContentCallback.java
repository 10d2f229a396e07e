// Stand-in for Google Mobile Ads' FullScreenContentCallback: interstitial show events, empty by default.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {}

    public void onAdDismissedFullScreenContent() {}

    public void onAdImpression() {}

    public void onAdShowedFullScreenContent() {}
}
