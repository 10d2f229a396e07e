/*
 * Forwards each WebView progress update, a value from 0 to 100, to the listener given at
 * construction once WebChromeClient has handled it.
 */
package com.evlerio.imadsdk.core.browser;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes the WebView's page load progress to its listener.
 */
public class BrowserChromeClient extends WebChromeClient {

    public interface ChromeProgressListener {
        void onLoadProgress(int newProgress);
    }

    public ChromeProgressListener listener;

    public BrowserChromeClient(ChromeProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The base handling runs first, so the listener only hears a value the WebView has already
        // taken.
        super.onProgressChanged(view, newProgress);
        listener.onLoadProgress(newProgress);
    }
}
