/*
 * Forwards ad layout and lifecycle callbacks from Android into the page's `_internal_video`
 * JavaScript object, and exposes a bridge object to page scripts. `updateLayout` converts the
 * visible and ad-view rectangles from pixels to density-independent JSON and sends them with the
 * exposure value. `onRefreshed` asks the page to enter fullscreen, and `onReady` reports a
 * back-button click. Each script catches its own errors and logs them to the page console.
 */
package pelvarix

import android.content.Context
import android.graphics.Rect
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.roundToInt

internal class VponWebView(context: Context) : BaseWebView(context), AdDisplayController.AdLayoutListener {

    /**
     * Pages loaded after this call can reach the bridge as `_vpon_android`.
     */
    fun addVponInterface(
        displayController: AdDisplayController,
        lifecycleListener: AdLifecycleListener
    ) {
        addJavascriptInterface(
            VponJsBridge(displayController, lifecycleListener),
            "_vpon_android"
        )
    }

    private fun fireExposureChangeEvent(exposure: Double, visibleRect: Rect, adViewRect: Rect) {
        AdLog.d(
            TAG,
            "fireExposureChangeEvent($exposure/${visibleRect.toShortString()}) invoked!!"
        )

        val visibleRectJson = JSONObject()
        val adViewRectJson = JSONObject()

        // If any `put` throws `JSONException`, the catch below swallows it and no script is sent.
        try {
            // Convert pixel coordinates to density-independent values for the JS side
            val density = DisplayHelper.from(context).metrics().density

            // For example, a left edge of 300 px at density 2.0 becomes x = 150.
            visibleRectJson.put("x", (visibleRect.left / density).roundToInt())
            visibleRectJson.put("y", (visibleRect.top / density).roundToInt())
            visibleRectJson.put("width", (visibleRect.width() / density).roundToInt())
            visibleRectJson.put("height", (visibleRect.height() / density).roundToInt())

            adViewRectJson.put("x", (adViewRect.left / density).roundToInt())
            adViewRectJson.put("y", (adViewRect.top / density).roundToInt())
            adViewRectJson.put("width", (adViewRect.width() / density).roundToInt())
            adViewRectJson.put("height", (adViewRect.height() / density).roundToInt())

            // The third argument is a literal null, so the JavaScript handler receives `null`
            // between the two rectangle objects.
            val jsCmd = String.format(
                "javascript:try{_internal_video.onExposureChange(%1\$s,%2\$s,%3\$s,%4\$s);}catch(e){console.log(e);}",
                exposure.toString(),
                visibleRectJson.toString(), null, adViewRectJson.toString()
            )
            AdLog.d(TAG, "fireExposureChangeEvent javaScriptString : $jsCmd")

            loadJavascript(jsCmd)
        } catch (ignore: JSONException) {
        }
    }

    override fun onRefreshed() {
        AdLog.d(TAG, "fireEnterFullScreen")
        loadJavascript("javascript:try{_internal_video.enterFullscreen();}catch(e){console.log(e);}")
    }

    override fun onReady() {
        AdLog.d(TAG, "fireBackButtonClicked")
        loadJavascript("javascript:try{_internal_video.backBtnClk();}catch(e){console.log(e);}")
    }

    /**
     * `windowRect` is ignored here.
     */
    override fun updateLayout(exposure: Double, visibleRect: Rect, windowRect: Rect?, adViewRect: Rect) {
        fireExposureChangeEvent(exposure, visibleRect, adViewRect)
    }

    companion object {
        private const val TAG = "VponWebView"
    }

}
