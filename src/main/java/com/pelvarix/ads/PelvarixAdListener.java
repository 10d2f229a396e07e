/*
 * Callbacks for one ad's life: received, failed with an error code, screen presented and
 * dismissed, and leaving the app.
 */
package com.pelvarix.ads;

/**
 * Hears the events of a PelvarixAd.
 */
public interface PelvarixAdListener {
    void onPelvarixReceiveAd(PelvarixAd ad);
    void onPelvarixFailedToReceiveAd(PelvarixAd ad, PelvarixAdRequest.PelvarixErrorCode errorCode);
    void onPelvarixPresentScreen(PelvarixAd ad);
    void onPelvarixDismissScreen(PelvarixAd ad);
    void onPelvarixLeaveApplication(PelvarixAd ad);
}
