/*
 * Routes WebView navigation and page-load events to a NavigationListener. Both
 * shouldOverrideUrlLoading overloads turn the target into a Uri and pass it to handleNavigation.
 * handleNavigation asks the listener whether it takes the link, and if so the listener opens it
 * and the WebView skips loading it. Page start and finish are forwarded as onLoadStart and
 * onLoadFinish. Load and HTTP errors are only logged before the default handling runs.
 */
package com.evlerio.imadsdk.core.browser;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlerio.imadsdk.logging.DebugLog;

public class BrowserWebViewClient extends WebViewClient {

    public interface NavigationListener {
        void handleUri(Uri uri);

        boolean canHandleUri(Uri uri);

        void onLoadStart();

        void onLoadFinish();
    }

    public NavigationListener listener;

    public BrowserWebViewClient(NavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        return handleNavigation(uri);
    }

    /**
     * String-based overload; parsing to a Uri lets both overloads share the same decision in
     * handleNavigation.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        return handleNavigation(uri);
    }

    /**
     * Returning true tells the WebView the listener took over, so the page is not loaded in place;
     * false lets the WebView load it itself. A null listener throws here.
     */
    public final boolean handleNavigation(Uri uri) {
        if (listener.canHandleUri(uri)) {
            listener.handleUri(uri);
            DebugLog.log("IMAdWebBrowser", "checkUri url: handled");
            return true;
        } else {
            DebugLog.log("IMAdWebBrowser", "checkUri url: cannot handle");
            return false;
        }
    }


    /**
     * The listener is told after the default handling, so it sees the page as finished, e.g. when
     * reading back and forward history.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        DebugLog.log("IMAdWebBrowser", "pagefinished url: " + url);
        super.onPageFinished(view, url);
        listener.onLoadFinish();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        DebugLog.log("IMAdWebBrowser", "pagestart url: " + url);
        super.onPageStarted(view, url, favicon);
        listener.onLoadStart();
    }

    /**
     * Errors are only logged; the WebView's default error behaviour is kept and the listener is
     * not notified, so no load-finish signal comes from here.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        DebugLog.log("IMAdWebBrowser", "onReceivedError2 url: " + request.getUrl() + ", " + error.getErrorCode() + ", " + error.getDescription());
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        DebugLog.log("IMAdWebBrowser", "onReceivedError url: " + errorCode + ", " + description + ", " + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        DebugLog.log("IMAdWebBrowser", "onReceivedHttpError url: " + request.getUrl() + ", " + errorResponse.getStatusCode() + ", " + errorResponse.getMimeType());
        super.onReceivedHttpError(view, request, errorResponse);
    }
}
