/*
 * Serves mediation interstitial requests with the IMAd SDK and shows the ad in
 * InnityInterstitialActivity. requestInterstitialAd parses the IDs and loads an ad sized to the
 * full screen, and adReady only stores the ad and reports it loaded. showInterstitial publishes
 * the ad through the static interstitialAd field and starts the activity. The activity registers
 * itself in interstitialCallback, shows the ad and displays its view. When the ad unloads,
 * adDidUnload destroys it, finishes the activity through that callback and clears both static
 * fields, which hold one interstitial at a time.
 */
package com.evlerio.imadsdk.custom_event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;

import com.evlerio.imadsdk.core.ad.AdUnit;
import com.evlerio.imadsdk.core.sdk.IMAdSdk;
import com.evlerio.imadsdk.core.sdk.IMAdSdkBuilder;
import com.evlerio.imadsdk.engage.EngageAdConfiguration;
import com.evlerio.imadsdk.engage.IMAdEngage;
import com.evlerio.imadsdk.engage.ad.EngageAd;
import com.evlerio.imadsdk.logging.ScreenUtils;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <code>InnityCustomEventInterstitial</code> is used to load interstitial ads through the IMAd SDK
 */
public class InnityCustomEventInterstitial extends InnityCustomEventBase implements CustomEventInterstitial {

    public CustomEventInterstitialListener listener;

    /**
     * Static so the activity, which is started by an intent, can reach the ad; it is set in
     * showInterstitial and cleared in adDidUnload.
     */
    public static EngageAd interstitialAd;
    /**
     * Set by InnityInterstitialActivity.onCreate and cleared once the activity has been told to
     * close.
     */
    public static InterstitialCloseListener interstitialCallback;

    public final void loadAd(Context context, String publisherID, String zoneID) {
        this.context = context;
        IMAdSdk adSdk = new IMAdSdkBuilder(context).build();

        IMAdEngage adEngage = IMAdEngage.with(adSdk, publisherID);

        // The available area spans the whole screen from 0,0 to width,height, e.g. 0,0 to
        // 1080,1920 on a 1080 by 1920 screen.
        RectF availableArea = new RectF();
        availableArea.top = 0;
        availableArea.left = 0;
        availableArea.bottom = ScreenUtils.getScreenHeight(context);
        availableArea.right = ScreenUtils.getScreenWidth(context);

        EngageAdConfiguration.Builder configBuilder = new EngageAdConfiguration.Builder();
        configBuilder.setAvailableArea(availableArea);

        EngageAdConfiguration config = configBuilder.build();

        // The cast to Activity throws for a non-Activity context, and requestInterstitialAd
        // reports that as a load failure.
        adEngage.load((Activity) context, zoneID, null, this, this, config);
    }

    // Used on mediation
    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle serverParameters) {
        try {
            // Expects JSON with string publisher_id and zone_id keys, as the banner adapter does.
            JSONObject jsonObject = new JSONObject(serverParameter);
            String publisherId = jsonObject.getString("publisher_id");
            String zoneId = jsonObject.getString("zone_id");

            // Test requests use the test publisher and the interstitial zone
            if (mediationAdRequest.isTesting())
            {
                zoneId = "interstitial";
                publisherId = "test-publisher";
            }

            this.listener = listener;
            loadAd(context, publisherId, zoneId);
        }
        catch (JSONException jse) {
            listener.onAdFailedToLoad(new LoadAdError(-1,
                    "Unable to retrieve parameter for Ad Unit",
                    "com.evlerio.imadsdk.CustomEventInterstitial",
                    null, null));
        }
        catch (Exception ex) {
            // Any other exception, such as one thrown by the load, gets the same error as a
            // parsing failure.
            listener.onAdFailedToLoad(new LoadAdError(-1,
                    "Unable to retrieve parameter for Ad Unit",
                    "com.evlerio.imadsdk.CustomEventInterstitial",
                    null, null));
        }
    }

    // Display in mediation
    @Override
    public void showInterstitial() {
        // Does nothing until both a listener and a loaded ad exist; the static field must be set
        // before the activity starts because its onCreate reads it.
        if ((null != listener) && (null != adUnit)) {
            interstitialAd = adUnit;
            Intent intent = new Intent(context, InnityInterstitialActivity.class);
            // The context is the same one stored by loadAd, cast to Activity.
            startActivityWithBrandSafety((Activity) context, intent);

            // onAdOpened is reported right after the start request, not when the activity actually
            // appears.
            listener.onAdOpened();
        }
    }

    // Reports the launch to SafeDK brand safety before starting the activity
    public static void startActivityWithBrandSafety(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns without reporting or starting anything; otherwise
        // BrandSafetyUtils.detectAdClick is given the intent before the activity starts.
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.google.ads");
        activity.startActivity(intent);
    }


    @Override
    public void onPause() {}

    @Override
    public void onDestroy() {
        if (null != adUnit) {
            adUnit.destroy();
            adUnit = null;
        }
    }

    @Override
    public void onResume() { }

    // Callbacks

    @Override
    public void adReady(AdUnit ad) {
        // Unlike the banner adapter, the ad is not shown here; show() runs when the activity is
        // created.
        adUnit = (EngageAd) ad;

        if (null != listener)
            listener.onAdLoaded();

    }


    @Override
    public void adFailed(String error, Exception exception) {
        if (null != listener) {
            listener.onAdFailedToLoad(new LoadAdError(-1,
                    exception.getMessage(),
                    "com.evlerio.imadsdk.CustomEventInterstitial",
                    null, null));
        }
    }

    @Override
    public void adWasClicked(EngageAd adUnit) {
        Log.d("InnityCEInterstitial", "adWasClicked");
        if (null != listener)
            listener.onAdClicked();
    }

    @Override
    public void adActionWillLeaveApplication(EngageAd adUnit) {
        Log.d("InnityCEInterstitial", "adActionWillLeaveApplication");

        if (null != listener)
            listener.onAdLeftApplication();
    }

    @Override
    public void adDidUnload(EngageAd adUnit) {

        Log.d("InnityCEInterstitial", "adDidUnload");
        // The ad is destroyed first; then the activity is told to close, and the callback is
        // cleared so a later unload does not finish it again.
        if (null != this.adUnit) {
            this.adUnit.destroy();
        }

        if (null != interstitialCallback) {
            interstitialCallback.onInterstitialAdClose();
            interstitialCallback = null;
        }

        if (null != listener)
            listener.onAdClosed();

        // Clearing the static ad ends the shared state, so the next showInterstitial must set it
        // again.
        interstitialAd = null;
    }

    public interface InterstitialCloseListener {
        void onInterstitialAdClose();
    }
}
