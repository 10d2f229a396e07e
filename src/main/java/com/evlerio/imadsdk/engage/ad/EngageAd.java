package com.evlerio.imadsdk.engage.ad;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.evlerio.imadsdk.R;
import com.evlerio.imadsdk.core.ad.AdUnit;
import com.evlerio.imadsdk.core.browser.InAppBrowser;
import com.evlerio.imadsdk.engage.EngageAdConfiguration;
import com.evlerio.imadsdk.engage.IMAdEngage;

/**
 * An ad of a zone: show() puts its HTML creative in a WebView inside its view, a tap opens the
 * click URL in the in-app browser, and the close control unloads it.
 */
public class EngageAd implements AdUnit {

    public Activity activity;
    public IMAdEngage.AdEventCallback eventCallback;
    public EngageAdView view;
    public WebView webView;
    public String html;
    public String clickUrl;
    /**
     * Set once the ad is closed or destroyed; it is not shown again.
     */
    public boolean released;

    public EngageAd(Activity activity, IMAdEngage.AdEventCallback eventCallback, EngageAdConfiguration configuration) {
        this.activity = activity;
        this.eventCallback = eventCallback;
        view = new EngageAdView(activity);
        if (configuration != null && configuration.availableArea != null) {
            RectF area = configuration.availableArea;
            view.setLayoutParams(new ViewGroup.LayoutParams(Math.round(area.width()), Math.round(area.height())));
        }
    }

    public EngageAdView getView() {
        return view;
    }

    /**
     * Loads the creative into the view; showing an ad that is already shown does nothing.
     */
    @Override
    public void show() {
        if (released || webView != null) {
            return;
        }
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        final GestureDetector tapDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                click();
                return false;
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapDetector.onTouchEvent(event);
                return false;
            }
        });
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        view.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        ImageButton closeButton = new ImageButton(activity);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setImageResource(R.drawable.imadsdk_browser_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        view.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        if (eventCallback != null) {
            eventCallback.adDidExpand(this);
        }
    }

    /**
     * A tap on the creative opens its click URL, when the zone gives one.
     */
    public final void click() {
        if (released || clickUrl == null) {
            return;
        }
        if (eventCallback != null) {
            eventCallback.adWasClicked(this);
            eventCallback.adActionWillLeaveApplication(this);
        }
        InAppBrowser.start(activity, clickUrl);
    }

    /**
     * The close control: removes the creative and reports the unload once.
     */
    public final void close() {
        if (released) {
            return;
        }
        destroy();
        if (eventCallback != null) {
            eventCallback.adDidUnload(this);
        }
    }

    /**
     * Removes and releases the creative without reporting anything.
     */
    @Override
    public void destroy() {
        released = true;
        view.removeAllViews();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
