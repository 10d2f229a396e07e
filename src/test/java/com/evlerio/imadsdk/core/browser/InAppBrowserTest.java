/*
 * Drives the in-app browser end to end under Robolectric. The browser is started from a plain host
 * activity, its link handling is probed through the web view client it installed, and its menu is
 * clicked to check the clipboard.
 */
package com.evlerio.imadsdk.core.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppBrowserTest {
    // The browser loads its intent's URL, keeps web links, hands Play links off, and its menu copies the link.
    @Test
    public void browserLoadsHandsOffAndCopies() {
        String url = "https://media.adserver.example/premium/landing.html";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start only queues an intent on the host; the browser activity is then built from that
        // same intent, so it sees the URL extra that start put there.
        InAppBrowser.start(host, url);
        InAppBrowser browser = Robolectric.buildActivity(InAppBrowser.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(url, shadowOf(browser.webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(browser.webView).getWebViewClient();
        // false means the web view keeps loading this link itself.
        assertFalse(client.shouldOverrideUrlLoading(browser.webView, "https://media.adserver.example/other.html"));
        // true means the browser took the link over; as the next lines check, it started a view
        // intent for the link instead.
        assertTrue(client.shouldOverrideUrlLoading(browser.webView, "https://play.google.com/store/apps/details?id=a.b"));
        Intent play = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=a.b", play.getDataString());

        // Menu item id 3 is the copy action here, as the clipboard check below shows.
        shadowOf(browser).clickMenuItem(3);
        ClipboardManager clipboard = browser.getSystemService(ClipboardManager.class);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
