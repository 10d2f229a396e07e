/*
 * Builds a VponWebView at xhdpi and attaches a controller proxy that does nothing and an empty
 * lifecycle listener. It then reads back, through Robolectric's WebView shadow, the registered
 * JavaScript interface and the last URL loaded.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class VponWebViewTest {
    // The bridge is registered as _vpon_android; updateLayout sends the exposure script with the rects in dp.
    @Test
    @Config(qualifiers = "xhdpi")
    public void bridgeAndExposureScript() {
        VponWebView webView = new VponWebView(RuntimeEnvironment.getApplication());
        webView.addVponInterface((AdDisplayController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AdDisplayController.class}, (proxy, method, args) -> null), new AdLifecycleListener() {
                    public void onRefresh() {
                    }

                    public void onDismiss() {
                    }
                });
        assertTrue(shadowOf(webView).getJavascriptInterface("_vpon_android") instanceof VponJsBridge);

        // At xhdpi one dp is 2 px. Rect(0,101,640,301) becomes x 0, y 50.5 written as 51, width
        // 320 and height 100, and Rect(20,40,660,540) becomes 10, 20, 320, 250. The null third
        // argument is written into the script as null.
        webView.updateLayout(0.5, new Rect(0, 101, 640, 301), null, new Rect(20, 40, 660, 540));
        assertEquals("javascript:try{_internal_video.onExposureChange(0.5,{\"x\":0,\"y\":51,\"width\":320,\"height\":100},null,"
                + "{\"x\":10,\"y\":20,\"width\":320,\"height\":250});}catch(e){console.log(e);}", shadowOf(webView).getLastLoadedUrl());
    }
}
