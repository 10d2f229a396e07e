/*
 * Loads an engage ad zone through the SDK against the stub server and follows it through show, tap
 * and close, then makes a failed load of an unknown zone. Load results and ad events go into one
 * list, so the final assertion also checks their order across both loads.
 */
package com.evlerio.imadsdk.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.soldatia.hkholidays.TestApp.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.evlerio.imadsdk.core.ad.AdUnit;
import com.evlerio.imadsdk.core.browser.InAppBrowser;
import com.evlerio.imadsdk.core.sdk.IMAdSdk;
import com.evlerio.imadsdk.core.sdk.IMAdSdkBuilder;
import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.engage.ad.EngageAd;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IMAdEngageTest {
    // A served zone loads and shows its creative, a tap opens the click URL, close unloads; an unknown zone fails.
    @Test
    public void zoneLoadsShowsOpensAndUnloads() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IMAdSdk sdk = new IMAdSdkBuilder(activity).build();
        List<String> events = new ArrayList<>();
        // Each entry notes whether the callback ran on the main looper; a call off the main looper
        // would show up as a different string in the final list.
        AdExecutor.AdLoadCallback load = new AdExecutor.AdLoadCallback() {
            public void adReady(AdUnit ad) {
                events.add(Looper.myLooper() == Looper.getMainLooper() ? "ready" : "ready off main");
            }

            public void adFailed(String error, Exception exception) {
                events.add(Looper.myLooper() == Looper.getMainLooper() ? "failed" : "failed off main");
            }
        };
        // Logs every ad event by method name only.
        IMAdEngage.AdEventCallback adEvents = (IMAdEngage.AdEventCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMAdEngage.AdEventCallback.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });

        EngageAd ad = IMAdEngage.with(sdk, "pub").load(activity, "medium_rectangle", null, load, adEvents, null);
        // Idles until adReady or adFailed has arrived before showing.
        idleUntil(() -> !events.isEmpty());
        ad.show();
        WebView webView = (WebView) ad.getView().getChildAt(0);
        // The creative is loaded as HTML data into the web view, which is the first child of the
        // ad view.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Ad</div>"));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap, which opens the click URL
        // in the in-app browser.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://media.adserver.example/premium/landing.html", browser.getStringExtra("kExtraUrl"));
        // The second child is the close control; clicking it unloads the ad and empties the view.
        ad.getView().getChildAt(1).performClick();
        assertEquals(0, ad.getView().getChildCount());

        IMAdEngage.with(sdk, "pub").load(activity, "no_such_zone", null, load, adEvents, null);
        // Six entries in all: five from the first ad and one from the failed load.
        idleUntil(() -> events.size() == 6);
        assertEquals(Arrays.asList("ready", "adDidExpand", "adWasClicked", "adActionWillLeaveApplication", "adDidUnload", "failed"), events);
    }
}
