/*
 * Drives the mediation adapter through the banner, interstitial and native load calls as the
 * mediation host would make them, with Host standing as the host's side of each load. Each Host
 * waits on the main looper for its success or failure; on success it returns a proxy callback that
 * logs later ad events. Beyond the successful loads, the test covers a missing or empty key, an
 * icon download made to fail by pointing the stub server's root elsewhere, and the adapter's error
 * code mapping.
 */
package com.pelvarix.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.vpon.ads.VponAdRequest.VponErrorCode;
import com.soldatia.hkholidays.TestApp;
import com.vpon.ads.VponBanner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PelvarixAdapterTest {
    // Banner, interstitial and native loads as the mediation host drives them; missing key, icon failure, error mapping.
    @Test
    public void adapterLoadsThroughTheMediationApi() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PelvarixAdapter adapter = new PelvarixAdapter();
        Host<MediationBannerAd, MediationBannerAdCallback> banner = new Host<>(MediationBannerAdCallback.class);
        // Banners and interstitials read the server parameter under "pubid"; a successful load
        // hands the adapter itself to the host.
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, params("pubid", "key"), null, false, AdSize.BANNER), banner);
        assertSame(adapter, banner.await().ad);
        assertTrue(adapter.getView() instanceof VponBanner);
        Host<MediationBannerAd, MediationBannerAdCallback> noKey = new Host<>(MediationBannerAdCallback.class);
        // An empty bundle has no key, so the load fails with code 1.
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, new Bundle(), null, false, AdSize.BANNER), noKey);
        assertEquals(1, noKey.await().error.getCode());

        Host<MediationInterstitialAd, MediationInterstitialAdCallback> interstitial = new Host<>(MediationInterstitialAdCallback.class);
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, params("pubid", "key"), null, false), interstitial);
        assertSame(adapter, interstitial.await().ad);
        // Showing puts the interstitial up as a dialog; the returned callback logs opened, then
        // impression, in that order.
        adapter.showAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[onAdOpened, reportAdImpression]", interstitial.events.toString());
        Host<MediationInterstitialAd, MediationInterstitialAdCallback> emptyKey = new Host<>(MediationInterstitialAdCallback.class);
        // An empty key string fails with the same code 1 as a missing key.
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, params("pubid", ""), null, false), emptyKey);
        assertEquals(1, emptyKey.await().error.getCode());

        Host<UnifiedNativeAdMapper, MediationNativeAdCallback> nativeAd = new Host<>(MediationNativeAdCallback.class);
        // Native ads read their key under "parameter" instead.
        adapter.loadNativeAd(new MediationNativeAdConfiguration(activity, params("parameter", "key"), null, false), nativeAd);
        UnifiedNativeAdMapper mapper = nativeAd.await().ad;
        assertEquals("Ad", mapper.getHeadline());
        // The icon's drawable is present, so the adapter fetched the image before reporting
        // success.
        assertNotNull(mapper.getIcon().getDrawable());
        String root = System.getProperty("standin.root");
        // Pointing the server root at a folder that does not exist makes the icon fetch fail, and
        // that fails the whole native load with code 2.
        System.setProperty("standin.root", root + "/none");
        try {
            Host<UnifiedNativeAdMapper, MediationNativeAdCallback> noIcon = new Host<>(MediationNativeAdCallback.class);
            adapter.loadNativeAd(new MediationNativeAdConfiguration(activity, params("parameter", "key"), null, false), noIcon);
            assertEquals(2, noIcon.await().error.getCode());
        } finally {
            // Restored in finally, so a failed assertion does not leave the property changed for
            // later tests.
            System.setProperty("standin.root", root);
        }

        // NO_FILL maps to 9, NETWORK_ERROR to 2 and INTERNAL_ERROR to 0.
        assertEquals(9, adapter.mapVponErrorCodeToAdMobErrorCode(VponErrorCode.NO_FILL.getErrorCode()));
        assertEquals(2, adapter.mapVponErrorCodeToAdMobErrorCode(VponErrorCode.NETWORK_ERROR.getErrorCode()));
        assertEquals(0, adapter.mapVponErrorCodeToAdMobErrorCode(VponErrorCode.INTERNAL_ERROR.getErrorCode()));
    }

    private static Bundle params(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /** The host's side of one load: the ad or the error, then the events on the callback it returns. */
    private static final class Host<A, C> implements MediationAdLoadCallback<A, C> {
        final Class<C> callbackType;
        final List<String> events = new ArrayList<>();
        /**
         * Set by onSuccess or onFailure; await polls these two fields until one of them is
         * non-null.
         */
        A ad;
        AdError error;

        Host(Class<C> callbackType) {
            this.callbackType = callbackType;
        }

        @Override
        public C onSuccess(A mediationAd) {
            // Keeps the ad, then returns a fresh proxy of the callback type. Every call on that
            // proxy is logged by method name and returns null, which suits void callback methods.
            ad = mediationAd;
            return callbackType.cast(Proxy.newProxyInstance(callbackType.getClassLoader(), new Class<?>[]{callbackType},
                    (proxy, method, args) -> {
                        events.add(method.getName());
                        return null;
                    }));
        }

        @Override
        public void onFailure(AdError adError) {
            error = adError;
        }

        Host<A, C> await() throws InterruptedException {
            // Loads report asynchronously, so the main looper is idled until one of the two
            // results is set.
            TestApp.idleUntil(() -> ad != null || error != null);
            return this;
        }
    }
}
