/*
 * Shows a URL in a full-screen WebView activity with a row of back, forward, reload and close
 * buttons and a thin progress bar. onCreate builds the widgets, lays them out, enables cookies and
 * loads the URL that start put in the kExtraUrl extra. BrowserWebViewClient asks canHandleUri
 * about each navigation and passes links it claims to handleUri, which fires an external
 * ACTION_VIEW intent. Load start, progress and finish callbacks from the two clients drive the
 * progress bar and arrow icons. The options menu opens, shares, copies or emails the current URL.
 */
package com.evlerio.imadsdk.core.browser;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlerio.imadsdk.R;
import com.safedk.android.utils.Logger;

/**
 * Acts as its own navigation, click and progress listener; the widget fields stay null until
 * onCreate creates them.
 */
public class InAppBrowser extends Activity implements BrowserWebViewClient.NavigationListener, View.OnClickListener, BrowserChromeClient.ChromeProgressListener {

    public WebView webView;
    public ImageButton backButton, forwardButton, reloadButton, closeButton;
    public ProgressBar progressBar;

    /**
     * True below Lollipop (API 21), where cookies go through CookieSyncManager, started in
     * enableCookies and onResume and stopped in onPause; newer versions only switch cookie
     * acceptance on.
     */
    public static final boolean useCookieSync = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // INIT
        initWebView();
        // All widgets, including the WebView above, must exist before buildLayout adds them to
        // their containers.
        initBackButton();
        initForwardButton();
        initReloadButton();
        initCloseButton();
        initProgressBar();
        // LAYOUT
        buildLayout();
        // ENABLE COOKIES
        enableCookies();

        // LOAD PAGE
        String url = getIntent().getStringExtra("kExtraUrl");
        // The extra key must match the one written by start.
        webView.loadUrl(url);
    }

    /**
     * Builds a RelativeLayout root holding a button row aligned to the bottom, a frame wrapping
     * the WebView, and the progress bar aligned to the top, added last so it draws over the web
     * content.
     */
    public final void buildLayout() {
        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(this);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttons.setLayoutParams(rlp);
        buttons.setBackgroundColor(Color.BLACK);
        // A generated id lets the web frame's BELOW rule refer to this row.
        buttons.setId(View.generateViewId());

        FrameLayout webcontent = new FrameLayout(this);
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        webcontent.setLayoutParams(rlp);
        // These rules still take effect because rlp is the same object already set on webcontent.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.BELOW, buttons.getId());

        buttons.addView(backButton, createButtonParams());
        buttons.addView(forwardButton, createButtonParams());
        buttons.addView(reloadButton, createButtonParams());
        buttons.addView(closeButton, createButtonParams());

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webcontent.addView(webView, flp);

        rl.addView(webcontent);
        rl.addView(buttons);

        // densityDpi / 160 gives the dp scale, e.g. 480 dpi yields 3.0 and a 5 dp bar of
        // round(15.0) = 15 px.
        float density = getResources().getDisplayMetrics().densityDpi / 160.0f;
        int pbHeight = Math.round(5 * density);
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pbHeight);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl.addView(progressBar, rlp);

        setContentView(rl);
    }

    public final void enableCookies() {
        if (useCookieSync) {
            android.webkit.CookieSyncManager.createInstance(this);
            android.webkit.CookieSyncManager.getInstance().startSync();
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
    }

    /**
     * Weight 1 on every button makes the four share the row's spare width equally.
     */
    public final ViewGroup.LayoutParams createButtonParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        lp.gravity = Gravity.CENTER;
        return lp;
    }

    /**
     * The 0 to 100 range matches the values set in onLoadStart, onLoadProgress and onLoadFinish;
     * the bar stays hidden until a load starts.
     */
    public final void initProgressBar() {
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.imadsdk_browser_progress));
    }

    public final void initCloseButton() {
        closeButton = createToolbarButton(R.drawable.imadsdk_browser_close);
    }

    public final void initBackButton() {
        // Back and forward start with their disabled icons; onLoadFinish swaps them according to
        // the WebView history.
        backButton = createToolbarButton(R.drawable.imadsdk_browser_unleft);
    }

    public final void initForwardButton() {
        forwardButton = createToolbarButton(R.drawable.imadsdk_browser_unright);
    }


    public final void initReloadButton() {
        reloadButton = createToolbarButton(R.drawable.imadsdk_browser_refresh);
    }

    /**
     * Returning true sends the link out of the WebView: http(s) links to play.google.com, and
     * other schemes that some installed activity can view, e.g. a tel: link with a dialer present.
     * Any other http(s) link returns false and loads in place.
     */
    @Override
    public boolean canHandleUri(Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            if ("play.google.com".equals(uri.getHost())) {  // Google Play links are opened outside the browser
                return true;
            } else {
                return false;
            }
        } else {  // Check non http(s) links
            Intent intent = createViewIntent(uri);
            return intent.resolveActivity(getPackageManager()) != null;
        }
    }

    /**
     * Reached after canHandleUri returned true, or directly from the Open with menu item.
     */
    @Override
    public void handleUri(Uri uri) {
        Intent intent = createViewIntent(uri);
        startActivitySafely(this, intent);
    }

    /**
     * JavaScript, zoom and wide viewport are on; the two clients report navigation to
     * canHandleUri/handleUri and loads to the onLoad callbacks.
     */
    public final void initWebView() {
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new BrowserWebViewClient(this));
        webView.setWebChromeClient(new BrowserChromeClient(this));
    }

    /**
     * Every button gets this activity as click listener, so onClick tells them apart by reference;
     * the padding of 10 is in raw pixels, not scaled by density.
     */
    public final ImageButton createToolbarButton(int icon) {
        ImageButton ib = new ImageButton(this);
        ib.setBackgroundColor(Color.TRANSPARENT);
        ib.setImageResource(icon);
        ib.setOnClickListener(this);
        int padding = 10;
        ib.setPadding(padding, padding, padding, padding);
        return ib;
    }

    @Override
    public void onClick(View view) {
        // The arrow icons only reflect history; each action checks canGoBack or canGoForward
        // itself before moving.
        if (view == backButton) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            }
        } else if (view == forwardButton) {
            if (webView != null && webView.canGoForward()) {
                webView.goForward();
            }
        } else if (view == closeButton) {
            finish();
        } else if (view == reloadButton) {
            if (webView != null) {
                webView.reload();
            }
        }
    }

    /**
     * Opens this browser in-app, passing the URL in the kExtraUrl extra that onCreate reads.
     */
    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, InAppBrowser.class);
        intent.putExtra("kExtraUrl", url);
        startActivitySafely(activity, intent);
    }

    /**
     * Hands the URL to whatever activity can view it, outside this browser.
     */
    public static void startExternal(Activity activity, String url) {
        Intent browserIntent = createViewIntent(Uri.parse(url));
        startActivitySafely(activity, browserIntent);
    }

    public static Intent createViewIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.add(Menu.NONE, 1, Menu.NONE, R.string.imadsdk_open_with);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.imadsdk_share_link);
        menu.add(Menu.NONE, 3, Menu.NONE, R.string.imadsdk_copy_link);
        menu.add(Menu.NONE, 4, Menu.NONE, R.string.imadsdk_email_link);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Actions use the page currently shown, which after navigation can differ from the URL
        // first loaded.
        String url = webView.getUrl();

        switch (item.getItemId()) {

            // Ids 1 to 4 match those added in onCreateOptionsMenu. Open with skips canHandleUri,
            // so even a plain http page goes to an external viewer.
            case 1: { // Open with
                Uri uri = Uri.parse(url);
                handleUri(uri);
                return true;
            }

            case 2: { // Share URL
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                shareIntent.setType("text/plain");

                // A chooser lets the user pick the target app; break leads to the final return
                // true, marking the item as consumed.
                startActivitySafely(this, Intent.createChooser(shareIntent, "Share Via"));
                break;
            }

            case 3: {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("FinestWebView", url);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(this, R.string.imadsdk_link_copied, Toast.LENGTH_LONG).show();
                break;
            }

            case 4: {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle email messages.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivitySafely(this, Intent.createChooser(emailIntent, "Email Via"));
                break;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    /**
     * Removes every child of the window's decor view, including the WebView, before the activity
     * finishes.
     */
    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    /**
     * Every launch in this class goes through here; a null intent returns without starting
     * anything.
     */
    public static void startActivitySafely(Activity caller, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        caller.startActivity(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity's own teardown and must not be used
        // afterwards.
        webView.destroy();
    }

    @Override
    public void onPause() {
        // Cookie syncing (below Lollipop only) and the WebView pause together; onResume restarts
        // both in the same order.
        super.onPause();
        if (useCookieSync) {
            android.webkit.CookieSyncManager.getInstance().stopSync();
        }
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (useCookieSync) {
            android.webkit.CookieSyncManager.getInstance().startSync();
        }
        webView.onResume();
    }

    @Override
    public void onLoadStart() {
        // Each new load shows the forward icon as disabled and restarts the bar at 0 until
        // onLoadFinish recomputes both arrows.
        forwardButton.setImageResource(R.drawable.imadsdk_browser_unright);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadProgress(int newProgress) {
        progressBar.setProgress(newProgress);
    }

    @Override
    public void onLoadFinish() {
        int forwardResource;
        int backResource;
        // Picks the enabled or disabled icon for each arrow from the WebView history, then fills
        // the bar and hides it.
        if (webView.canGoBack()) {
            backResource = R.drawable.imadsdk_browser_left;
        } else {
            backResource = R.drawable.imadsdk_browser_unleft;
        }
        if (webView.canGoForward()) {
            forwardResource = R.drawable.imadsdk_browser_right;
        } else {
            forwardResource = R.drawable.imadsdk_browser_unright;
        }
        forwardButton.setImageResource(forwardResource);
        backButton.setImageResource(backResource);

        progressBar.setProgress(100);
        progressBar.setVisibility(View.GONE);
    }
}
