/*
 * Serves Google Mobile Ads mediation banner requests with the IMAd SDK. requestBannerAd reads the
 * publisher and zone IDs from the server parameter JSON, stores the mediation listener and starts
 * a load through IMAdEngage, with this object as both the load callback and the event callback.
 * adReady then hands the ad view to the listener and shows the ad. The event callbacks forward
 * clicks, leaving the app and unloading to the listener, and onDestroy releases the loaded ad.
 */
package com.evlerio.imadsdk.custom_event;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evlerio.imadsdk.core.ad.AdUnit;
import com.evlerio.imadsdk.core.sdk.IMAdSdk;
import com.evlerio.imadsdk.core.sdk.IMAdSdkBuilder;
import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.engage.IMAdEngage;
import com.evlerio.imadsdk.engage.ad.EngageAd;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import org.json.JSONException;
import org.json.JSONObject;

public class InnityCustomEventBanner extends InnityCustomEventBase
        implements CustomEventBanner, AdExecutor.AdLoadCallback, IMAdEngage.AdEventCallback {

    public CustomEventBannerListener listener;

    /**
     * Builds a new SDK for every load and casts the context to Activity; when called from
     * requestBannerAd, a ClassCastException here is caught and reported as a load failure.
     */
    public final void loadAd(Context context, String publisherID, String zoneID) {
        this.context = context;
        IMAdSdk adSdk = new IMAdSdkBuilder(context).build();
        IMAdEngage.with(adSdk, publisherID)
                .load((Activity) context,
                     zoneID, null, this, this, null);
    }

    @Override
    public void requestBannerAd(@NonNull Context context, @NonNull CustomEventBannerListener listener,
                                @Nullable String serverParameter, @NonNull AdSize adSize, @NonNull MediationAdRequest mediationAdRequest,
                                @Nullable Bundle serverParameters)
    {
        try {
            // The server parameter must be a JSON object with string publisher_id and zone_id
            // keys; malformed text or a missing key throws JSONException.
            JSONObject jsonObject = new JSONObject(serverParameter);
            String publisherId = jsonObject.getString("publisher_id");
            String zoneId = jsonObject.getString("zone_id");
            // Test requests ignore the configured IDs: a banner taller than 50 dp, e.g. 250, uses
            // medium_rectangle, while a height of 50 or less uses mobile_leaderboard.
            if (mediationAdRequest.isTesting())
            {
                // set the specific Sizes for a testing
                zoneId = (adSize.getHeight() > 50 ? "medium_rectangle" : "mobile_leaderboard");
                publisherId = "test-publisher";
            }

            // The listener is stored before loading starts, so callbacks that come from the load
            // can reach it.
            this.listener = listener;
            loadAd(context, publisherId, zoneId);
        }
        catch (JSONException jse) {
            Log.e("InnityCustomEventBanner", "JSON parsing exception", jse);

            listener.onAdFailedToLoad(new LoadAdError(-1,
                    "Unable to retrieve parameter for Ad Unit",
                    "com.evlerio.imadsdk.CustomEventBanner",
                    null, null));
        }
        catch (Exception ex) {
            // Any other failure, including a non-Activity context, gets the same error as a
            // parsing failure.
            Log.e("InnityCustomEventBanner", "General Exception", ex);
            listener.onAdFailedToLoad(new LoadAdError(-1,
                    "Unable to retrieve parameter for Ad Unit",
                    "com.evlerio.imadsdk.CustomEventBanner",
                    null, null));
        }
    }


    @Override
    public void onPause() {}

    @Override
    public void onDestroy() {
        // Clearing the field makes a second onDestroy do nothing.
        if (null != adUnit) {
            adUnit.destroy();
            adUnit = null;
        }
    }

    @Override
    public void onResume() {}

    // AdExecutor Callbacks

    @Override
    public void adReady(AdUnit ad) {
        // The cast assumes IMAdEngage always delivers an EngageAd.
        adUnit = (EngageAd) ad;

        // The view is passed to the listener before show() runs; with no listener the ad is stored
        // but neither reported nor shown.
        if (null != listener) {
            listener.onAdLoaded(adUnit.getView());
            adUnit.show();
        }
    }


    @Override
    public void adFailed(String error, Exception exception) {
        // The reported message comes from the exception, not from the error string.
        if (null != listener) {
            listener.onAdFailedToLoad(new LoadAdError(-1,
                    exception.getMessage(),
                    "com.evlerio.imadsdk.CustomEventBanner",
                    null, null));
        }
    }

    // AdEventCallback

    @Override
    public void adWasClicked(EngageAd adUnit) {
        Log.d("InnityCustomEventBanner", "adWasClicked");
        if (null != listener)
            listener.onAdClicked();
    }

    @Override
    public void adActionWillLeaveApplication(EngageAd adUnit) {
        Log.d("InnityCustomEventBanner", "adActionWillLeaveApplication");

        if (null != listener)
            listener.onAdLeftApplication();
    }

    @Override
    public void adDidUnload(EngageAd adUnit) {
        Log.d("InnityCustomEventBanner", "adDidUnload");

        if (null != listener)
            listener.onAdClosed();
    }
}
