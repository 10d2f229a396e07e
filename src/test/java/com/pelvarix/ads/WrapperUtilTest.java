/*
 * Checks the wrapper's conversions from its own request, size and listener types to the underlying
 * ad SDK's types. A native ad is loaded through real listeners made by the wrapper and its fields
 * are read back. Then a banner listener is driven by hand to check how load results and error
 * codes reach the wrapper listener.
 */
package com.pelvarix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponAdSize;
import com.vpon.ads.VponNativeAd;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelvarix.InternalAdRequest;

@RunWith(RobolectricTestRunner.class)
public class WrapperUtilTest {
    // Request, size and listener conversions; a native ad is reported once, with its data copied.
    @Test
    public void convertsRequestsSizesAndListeners() {
        PelvarixAdRequest request = new PelvarixAdRequest();
        // A fresh request with no gender set converts to UNSPECIFIED.
        assertEquals(VponAdRequest.Gender.UNSPECIFIED, WrapperUtil.convertToInternalAdRequest(request).getGender());
        request.setGender(PelvarixAdRequest.Gender.FEMALE);
        request.addTestDevice("device");
        request.addKeyword("holiday");
        InternalAdRequest internal = WrapperUtil.convertToInternalAdRequest(request);
        assertEquals(VponAdRequest.Gender.FEMALE, internal.getGender());
        assertTrue(internal.getTestDevices().contains("device") && internal.getKeywords().contains("holiday"));
        assertNotNull(WrapperUtil.convertAdRequest(request));
        // A null request converts to null.
        assertNull(WrapperUtil.convertAdRequest(null));
        assertSame(VponAdSize.SMART_BANNER, WrapperUtil.convertAdSize(PelvarixAdSize.SMART_BANNER));

        List<String> events = new ArrayList<>();
        PelvarixAdListener listener = (PelvarixAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PelvarixAdListener.class}, (proxy, method, args) -> {
                    // Logs the method name, plus the second argument when there is more than one;
                    // for failures that argument is the error code's name.
                    events.add(method.getName() + (args.length > 1 ? ":" + args[1] : ""));
                    return null;
                });
        PelvarixNativeAd nativeAd = new PelvarixNativeAd();
        VponNativeAd vponNativeAd = new VponNativeAd(RuntimeEnvironment.getApplication(), "key");
        vponNativeAd.setAdListener(WrapperUtil.createAdListener(nativeAd, listener));
        vponNativeAd.withNativeAdLoadedListener(WrapperUtil.createNativeAdLoadedListener(nativeAd, listener));
        vponNativeAd.loadAd(WrapperUtil.convertAdRequest(request));
        // Idling the main looper runs the load's callbacks, which copy the title and the icon URL
        // into the wrapper's native ad.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ad", nativeAd.getTitle());
        assertEquals("https://media.adserver.example/native/icon.png", nativeAd.getIcon().url);

        PelvarixAd banner = new PelvarixAd() { };
        VponAdListener bannerListener = WrapperUtil.createAdListener(banner, listener);
        // This gives the second onPelvarixReceiveAd in the list; the first came from the native
        // load, so that load reported only once.
        bannerListener.onAdLoaded();
        bannerListener.onAdFailedToLoad(VponAdRequest.VponErrorCode.NETWORK_ERROR.getErrorCode());
        // 99 is not a known code here and comes out as NO_FILL, while NETWORK_ERROR keeps its own
        // name.
        bannerListener.onAdFailedToLoad(99);
        assertEquals("[onPelvarixReceiveAd, onPelvarixReceiveAd, onPelvarixFailedToReceiveAd:NETWORK_ERROR, "
                + "onPelvarixFailedToReceiveAd:NO_FILL]", events.toString());
    }
}
