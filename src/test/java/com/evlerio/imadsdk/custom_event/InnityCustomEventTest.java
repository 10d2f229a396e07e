/*
 * Exercises the banner and interstitial custom events the way the mediation layer calls them,
 * against the stub server. Both listener interfaces are faked by one proxy that logs each call
 * into the shared events list, so every assertion compares that list. The interstitial part
 * follows the ad view as it moves from one activity window to the recreated one, and ends with
 * close.
 */
package com.evlerio.imadsdk.custom_event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.soldatia.hkholidays.TestApp.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evlerio.imadsdk.engage.ad.EngageAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InnityCustomEventTest {
    /**
     * The server parameter JSON; the zone id is filled in for each ad kind.
     */
    private static final String PARAMS = "{\"publisher_id\":\"pub\",\"zone_id\":\"%s\"}";
    /**
     * Shared by every proxy listener and cleared between phases, so each check sees only its own
     * calls.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * A request whose only method answers false; the custom events get nothing else from it.
     */
    private final MediationAdRequest request = () -> false;

    // The banner custom event loads and shows its view, bad JSON fails; the interstitial shows in its activity and unload closes it.
    @Test
    public void customEventsLoadShowAndClose() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InnityCustomEventBanner banner = new InnityCustomEventBanner();
        banner.requestBannerAd(activity, listener(CustomEventBannerListener.class), String.format(PARAMS, "mobile_leaderboard"),
                AdSize.BANNER, request, null);
        // The banner reports on the main looper after its load, so the test idles until the first
        // call arrives.
        idleUntil(() -> !events.isEmpty());
        // The banner hands its own container view to onAdLoaded.
        assertEquals(Arrays.asList("onAdLoaded", banner.adUnit.getView()), events);
        assertTrue(banner.adUnit.getView().getChildAt(0) instanceof WebView);
        events.clear();
        // Malformed JSON fails before any network work: the failure is already logged, with code
        // -1, without idling.
        new InnityCustomEventBanner().requestBannerAd(activity, listener(CustomEventBannerListener.class), "{publisher_id",
                AdSize.BANNER, request, null);
        assertEquals(Arrays.asList("onAdFailedToLoad", -1), events);

        events.clear();
        InnityCustomEventInterstitial interstitial = new InnityCustomEventInterstitial();
        interstitial.requestInterstitialAd(activity, listener(CustomEventInterstitialListener.class),
                String.format(PARAMS, "interstitial"), request, null);
        // Show is called only after the load has been reported.
        idleUntil(() -> !events.isEmpty());
        interstitial.showInterstitial();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InnityInterstitialActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<InnityInterstitialActivity> controller = Robolectric.buildActivity(InnityInterstitialActivity.class, intent).setup();
        EngageAd ad = interstitial.adUnit;
        // The ad view lives inside the new activity's window, so its root is that window's decor
        // view.
        assertSame(controller.get().getWindow().getDecorView(), ad.getView().getRootView());
        // A configuration change recreates the activity, which takes the ad view over.
        InnityInterstitialActivity shown = controller.recreate().get();
        // After recreation, the same ad object's view hangs from the new activity's window, not
        // from the destroyed one.
        assertSame(shown.getWindow().getDecorView(), ad.getView().getRootView());
        // Closing the ad finishes the showing activity and reports onAdClosed; onAdOpened was
        // logged when the activity showed the ad.
        ad.close();
        assertTrue(shown.isFinishing());
        assertEquals(Arrays.asList("onAdLoaded", "onAdOpened", "onAdClosed"), events);
    }

    /**
     * Builds a proxy for any listener interface. Each call logs its method name and, if there are
     * arguments, the first one; an AdError is logged as its numeric code so the lists compare by
     * value.
     */
    private <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            events.add(method.getName());
            if (args != null) {
                events.add(args[0] instanceof AdError ? (Object) ((AdError) args[0]).getCode() : args[0]);
            }
            return null;
        }));
    }
}
