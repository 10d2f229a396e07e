/*
 * Builds engage ads for one publisher and fills each from zone JSON fetched off the main thread.
 * load creates the ad and its view at once, then hands a task to the SDK's executor. That task
 * fetches the zone through the SDK's ad loader, copies the creative and click URL into the ad, and
 * posts either adReady or adFailed through a Handler on the main looper. The returned ad has no
 * HTML until adReady is heard, so show() must wait for that callback.
 */
package com.evlerio.imadsdk.engage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evlerio.imadsdk.core.ad.TargetProperties;
import com.evlerio.imadsdk.core.sdk.IMAdSdk;
import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.engage.ad.EngageAd;

import org.json.JSONObject;

/**
 * Loads engage ads of one publisher. A zone's JSON holds the creative's HTML under "html" and an
 * optional click URL under "click_url".
 */
public class IMAdEngage {

    public IMAdSdk sdk;
    public String publisherId;

    public IMAdEngage(IMAdSdk sdk, String publisherId) {
        this.sdk = sdk;
        this.publisherId = publisherId;
    }

    public static IMAdEngage with(IMAdSdk sdk, String publisherId) {
        return new IMAdEngage(sdk, publisherId);
    }

    /**
     * Returns the ad at once and fetches its zone on the SDK's executor; the load callback hears
     * adReady or adFailed on the main thread.
     */
    public EngageAd load(Activity activity, final String zoneId, TargetProperties targetProperties,
                         AdExecutor.AdLoadCallback loadCallback, AdEventCallback eventCallback,
                         EngageAdConfiguration configuration) {
        final EngageAd ad = new EngageAd(activity, eventCallback, configuration);
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        AdExecutor.AdExecution execution = new AdExecutor.AdExecution() {
            @Override
            public void run() {
                // The callback is read from the one passed to setCallback, which runs before
                // submitAd, so it is in place before the task can start on a worker thread.
                final AdExecutor.AdLoadCallback loadCallback = callback;
                try {
                    // Any failure here, from the fetch or from malformed JSON, drops to the catch
                    // below and becomes adFailed.
                    JSONObject zone = new JSONObject(sdk.getAdLoader().fetch(zoneId));
                    ad.html = zone.optString("html");
                    // isNull is true both for a missing key and for a JSON null, so either leaves
                    // clickUrl null, and click() then does nothing.
                    ad.clickUrl = zone.isNull("click_url") ? null : zone.getString("click_url");
                    // optString gives "" when "html" is absent, so a zone without a creative and a
                    // zone with an empty one both fail here.
                    if (TextUtils.isEmpty(ad.html)) {
                        throw new Exception("no creative");
                    }
                    // The result is posted to the main looper so that adReady runs where the ad's
                    // views may be touched.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadCallback.adReady(ad);
                        }
                    });
                } catch (Exception e) {
                    // The message names the zone and the cause, e.g. zone "z1" with a JSON error
                    // reads "Zone z1 failed to load: org.json.JSONException: ...", and the cause
                    // is kept as well.
                    final Exception failure = new Exception("Zone " + zoneId + " failed to load: " + e, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadCallback.adFailed(failure.getMessage(), failure);
                        }
                    });
                }
            }
        };
        execution.setCallback(loadCallback);
        sdk.getAdExecutor().submitAd(execution);
        // The ad is returned before the fetch ends, so its HTML and click URL stay unset until
        // adReady arrives.
        return ad;
    }

    /**
     * Events of a loaded ad, reported on the main thread.
     */
    public interface AdEventCallback {
        void adWasClicked(EngageAd adUnit);

        void adActionWillBegin(EngageAd adUnit);

        void adActionDidEnd(EngageAd adUnit);

        void adActionWillLeaveApplication(EngageAd adUnit);

        void adDidBeginPreview(EngageAd adUnit);

        void adDidEndPreview(EngageAd adUnit);

        void adDidExpand(EngageAd adUnit);

        void adDidUnload(EngageAd adUnit);

        void adDidCancelExpand(EngageAd adUnit);

        void adDidCloseExpanded(EngageAd adUnit);
    }
}
