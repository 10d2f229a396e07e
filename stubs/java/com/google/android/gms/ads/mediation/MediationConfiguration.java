// Stand-in for Google Mobile Ads' MediationConfiguration: the element type of the list handed to Adapter.initialize.
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
}
