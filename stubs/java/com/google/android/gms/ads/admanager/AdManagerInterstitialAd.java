// Stand-in for Google Mobile Ads' AdManagerInterstitialAd: an Ad Manager interstitial, loading and showing like InterstitialAd.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import standin.AdPlaceholder;

public class AdManagerInterstitialAd extends InterstitialAd {
    /**
     * Context and request are ignored; the real load fetches an ad over the network.
     */
    public static void load(Context context, final String adUnitId, AdManagerAdRequest request,
                            final AdManagerInterstitialAdLoadCallback callback) {
        AdPlaceholder.post(() -> {
            if (AdPlaceholder.isInvalid(adUnitId)) {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "Invalid ad unit id", "com.google.android.gms.ads", null, null));
            } else {
                callback.onAdLoaded(new AdManagerInterstitialAd());
            }
        });
    }
}
