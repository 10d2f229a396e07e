// Stand-in for Google Mobile Ads' MediationAdConfiguration: what the mediation host hands an adapter with a load.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;
    private final Bundle mediationExtras;
    private final boolean childDirected;

    public MediationAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras, boolean childDirected) {
        this.context = context;
        this.serverParameters = serverParameters;
        this.mediationExtras = mediationExtras;
        this.childDirected = childDirected;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }

    public Bundle getMediationExtras() {
        return mediationExtras;
    }

    /**
     * Returns a boolean here, while the real method returns an int tag value.
     */
    public boolean taggedForChildDirectedTreatment() {
        return childDirected;
    }
}
