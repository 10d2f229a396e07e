// Stand-in for Google Mobile Ads' CustomEventBannerListener: banner custom event results and events for the host.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

import com.google.android.gms.ads.AdError;

public interface CustomEventBannerListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(AdError adError);

    void onAdClicked();

    void onAdLeftApplication();

    void onAdClosed();
}
