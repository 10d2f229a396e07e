package pelvarix;

import android.content.Context;
import android.webkit.WebView;

/**
 * The ad web view: runs scripts in the page and pauses or resumes with the ad.
 */
public class BaseWebView extends WebView implements AdDisplayController.AdEventListener {
    public BaseWebView(Context context) {
        super(context);
    }

    /**
     * Runs a "javascript:" URL in the loaded page.
     */
    public void loadJavascript(String script) {
        loadUrl(script);
    }

    @Override
    public void onAdStart() {
        onResume();
    }

    @Override
    public void onAdEnd() {
        onPause();
    }

    @Override
    public void onAdPause() {
        onPause();
    }

    @Override
    public void onAdResume() {
        onResume();
    }
}
