// Stand-in for Google Mobile Ads' MediationBannerAdConfiguration: a load configuration with the banner size.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;

public class MediationBannerAdConfiguration extends MediationAdConfiguration {
    private final AdSize adSize;

    /**
     * The SDK's constructor also takes a bid response, but this stub's takes none.
     */
    public MediationBannerAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras,
                                          boolean childDirected, AdSize adSize) {
        super(context, serverParameters, mediationExtras, childDirected);
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
