// Stand-in for Google Mobile Ads' mediation InitializationCompleteCallback: handed to Adapter.initialize.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
}
