/*
 * Feeds hand-built Retrofit responses and one failure into AdResponseCallback and records what it
 * hands to the display controller. The controller is a dynamic proxy that appends the first
 * argument of any call to results, so the test compares the AdResponse and the error codes in the
 * order they arrive.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vpon.ads.VponAdRequest.VponErrorCode;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Headers;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class AdResponseCallbackTest {
    private final List<Object> results = new ArrayList<>();
    /**
     * Whichever controller method an outcome uses, it lands in results as one entry.
     */
    private final AdResponseCallback callback = new AdResponseCallback((AdDisplayController) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{AdDisplayController.class}, (proxy, method, args) -> {
                results.add(args[0]);
                return null;
            }));

    // A redirect's Pelvarix headers become an AdResponse (trimmed); status codes and transport failures map to error codes.
    @Test
    public void redirectGivesResponseAndStatusCodesMapToErrors() {
        // Response.error requires a raw response that is not successful, so the redirect is built
        // as a raw 302. Its header values carry stray spaces that must be trimmed away.
        okhttp3.Response redirect = new okhttp3.Response.Builder().request(new Request.Builder().url("https://ads.example/").build())
                .protocol(Protocol.HTTP_1_1).code(302).message("Found")
                .headers(Headers.of("Location", " https://ads.example/ad ", "Pelvarix-Imp", "https://ads.example/imp ",
                        "Pelvarix-Clk", "https://ads.example/clk", "Pelvarix-Refresh-Time", "30", "Pelvarix-Appd-On", "1")).build();
        callback.onResponse(null, Response.error(ResponseBody.create(null, ""), redirect));
        AdResponse ad = (AdResponse) results.remove(0);
        assertEquals("https://ads.example/ad", ad.getAdUrl());
        assertEquals("https://ads.example/imp", ad.getImpressionUrl());
        assertEquals("https://ads.example/clk", ad.getClickUrl());
        // The refresh header "30" becomes 30 seconds, and "1" turns app detection on.
        assertEquals(30, ad.getRefreshSeconds());
        assertTrue(ad.isAppDetectionOn());

        // Each 200 with a status code header maps in turn: -3 to NO_FILL, -2 to INVALID_REQUEST,
        // -1 to INTERNAL_ERROR.
        for (String code : new String[]{"-3", "-2", "-1"}) {
            callback.onResponse(null, Response.success(ResponseBody.create(null, ""), Headers.of("Pelvarix-Status-Code", code)));
        }
        // A 200 with no status header and a transport IOException both end as NETWORK_ERROR.
        callback.onResponse(null, Response.success(ResponseBody.create(null, "")));
        callback.onFailure(null, new IOException("reset"));
        assertEquals(Arrays.asList(VponErrorCode.NO_FILL, VponErrorCode.INVALID_REQUEST, VponErrorCode.INTERNAL_ERROR,
                VponErrorCode.NETWORK_ERROR, VponErrorCode.NETWORK_ERROR), results);
    }
}
