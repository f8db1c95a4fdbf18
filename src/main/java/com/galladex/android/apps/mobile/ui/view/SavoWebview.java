/*
 * Wraps an Android WebView and a progress bar in one layout, and reports page start, load, error
 * and outbound navigation to an optional ISavoWebViewCallback. onFinishInflate finds both child
 * views and configures JavaScript, zoom, the user agent, cookies and the two client objects, so
 * every other method relies on inflation having finished. loadURL records the first target URL.
 * Every link the page tries to follow is sent through shouldOverrideUrlLoading to handleUrl.
 * handleUrl compares the link with that target to decide whether it stays in this WebView, goes to
 * WebpageDisplayHelper, or opens in an external app.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.WebpageDisplayHelper;
import com.galladex.android.apps.mobile.ui.helper.ActivityMapper;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.util.SavoURLUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Layout wrapping a webview with a load progress bar.
 */
public class SavoWebview extends RelativeLayout {

    // ---------------------------------------------------
    // Nested Interface:
    // ---------------------------------------------------

    /**
     * Interface defined to add callback for webview
     * to external module
     */
    public interface ISavoWebViewCallback {

        /**
         * When Page starts to load
         *
         * @param url page url
         */
        void onPageStarted(String url);

        /**
         * Called when page has been loaded, also
         * includes the page title
         *
         * @param title page title
         * @param url   page url
         */
        void onPageLoaded(String title, String url);

        /**
         * When error occurs while loading page, returns error url
         *
         * @param url page url
         */
        void onPageError(String url);

        /**
         * Called if url clicked in webview results in navigation out of
         * savo
         *
         * @param url url that has been clicked
         */
        void onUrlNavigatedExternally(String url);
    }

    // ---------------------------------------------------
    // Fields:
    // ---------------------------------------------------

    protected ProgressBar webViewLoadProgress;
    /**
     * Assigned in onFinishInflate, so any call that reaches it before then finds it null.
     */
    protected WebView webView;
    /**
     * Starts false in initView. It controls whether page start shows the bar and whether load
     * progress updates it.
     */
    protected Boolean showProgress;
    private ISavoWebViewCallback savoWebViewInteraction;
    /**
     * URL from the last loadURL call. handleUrl compares links against it, and it is not changed
     * when a link loads inside the same view.
     */
    private String targetURL = null;

    // ---------------------------------------------------
    // Constructors:
    // ---------------------------------------------------

    public SavoWebview(Context context) {
        super(context);
        initView();
    }

    public SavoWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SavoWebview(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initView();
    }

    // ---------------------------------------------------
    // Public APIs:
    // ---------------------------------------------------

    /**
     * Set callback handler to savo webview
     *
     * @param webViewInteraction pointer to interaction callback object
     */
    public void setSavoWebViewInteraction(ISavoWebViewCallback webViewInteraction) {
        savoWebViewInteraction = webViewInteraction;
    }

    /**
     * Load Url onto webview
     *
     * @param url target url that needs to be loaded
     */
    public void loadURL(String url, boolean isSavoPage) {
        // Stored before any rewrite, so the pattern checks in shouldLoadURLInSameWebView see the
        // caller's URL rather than the rewritten one.
        targetURL = url;
        if (isSavoPage) {
            // Savo pages are loaded through the URL that SavoURLUtil.getSavoPageURL builds, and
            // handleUrl uses the same rewrite for links that stay in this view.
            String savoUrl = SavoURLUtil.getSavoPageURL(url);
            webView.loadUrl(savoUrl);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Method to load web content
     *
     * @param data     web content
     * @param eType    mime type
     * @param encoding encoding type
     */
    public void loadData(String data, String eType, String encoding) {
        webView.loadData(data, eType, encoding);
    }

    public void setShowProgress(Boolean show) {
        showProgress = show;

        // Applies the visibility at once. Later page loads show the bar again only while this flag
        // is true.
        if (!showProgress) {
            webViewLoadProgress.setVisibility(View.GONE);
        } else {
            webViewLoadProgress.setVisibility(View.VISIBLE);
        }
    }

    public void setZoomEnabled(Boolean zoom) {
        if (zoom) {
            // Turns on pinch zoom while keeping the on-screen zoom buttons hidden.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        } else {
            webView.getSettings().setBuiltInZoomControls(false);
        }
    }

    // ---------------------------------------------------
    // Init:
    // ---------------------------------------------------

    /**
     * Initialize object
     */
    private void initView() {
        inflate(getContext(), R.layout.view_savo_webview, this);
        // Only child inflation happens here. Lookups and WebView setup wait for onFinishInflate,
        // when the children exist.
        showProgress = false;
    }

    /**
     * Define any cookies that gets accepted by webview.
     */
    private void setupCookies() {
        CookieManager.getInstance().setAcceptCookie(true);
        // Needs the WebView instance, which is why setupCookies runs only after the view lookup in
        // onFinishInflate.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        String prefixReplacement = "*";
        String prefix = "api";
        String domainPrefix = "api";

        String url = "https://api.vendor.example".replaceFirst(prefix, prefixReplacement);
        // Strips the scheme and the "api." host prefix, leaving "vendor.example" as the cookie's
        // Domain attribute.
        String domain = "https://api.vendor.example".replaceFirst("https://" + domainPrefix + ".", "");
        CookieManager.getInstance().setCookie(url, "cfenabled=false; " + "Domain=" + domain);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        webViewLoadProgress = (ProgressBar) findViewById(R.id.webViewProgress);
        webView = (WebView) findViewById(R.id.webView);
        // Settings and clients must be set before setupCookies and before any loadURL call.
        setupWebview();
        setupCookies();
    }

    /**
     * Initialize webview settings, set up client handlers for events
     */
    @SuppressLint("NewApi")
    protected void setupWebview() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // The WebViewClient routes navigation and load events. The WebChromeClient feeds progress
        // percentages to the bar.
        webView.setWebViewClient(new SavoWebClient());
        webView.setWebChromeClient(new SavoChromeClient());

        // Appends "iPad" or "iPhone" to the default user agent string depending on
        // SavoConf.isDeviceTablet, so servers that read the agent see that token.
        String deviceName = SavoConf.isDeviceTablet ? "iPad" : "iPhone";
        String oldName = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(oldName + " " + deviceName);
        // setMixedContentMode exists only from API level 21, so older devices keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * callback to handle url that has been clicked
     *
     * @param url      url clicked
     * @param fromView associated webview
     */
    protected void handleUrl(String url, WebView fromView) {
        ActivityMapper activitymapper = com.galladex.android.apps.mobile.ui.helper.ActivityMapper.getSharedInstance();

        // Only links that ActivityMapper.isURLWhiteListed returns a non-null value for may stay
        // inside the app.
        if (activitymapper.isURLWhiteListed(url) != null) {

            // Example: if the loaded page and the clicked link both match the Interview pattern,
            // the link loads here through the Savo page rewrite. Otherwise, even when allowed, the
            // callback is told and WebpageDisplayHelper handles it.
            if ((shouldLoadURLInSameWebView(targetURL, url))) {
                String savoUrl = SavoURLUtil.getSavoPageURL(url);
                webView.loadUrl(savoUrl);
            } else {
                if (savoWebViewInteraction != null) {
                    savoWebViewInteraction.onUrlNavigatedExternally(url);
                }
                WebpageDisplayHelper.handleUrl(url, getContext());
            }
        } else {
            if (savoWebViewInteraction != null) {
                savoWebViewInteraction.onUrlNavigatedExternally(url);
            }
            // Links that are not whitelisted go to whatever app handles ACTION_VIEW for the URI.
            // If no app can, the exception is caught and the link is simply not opened.
            Uri uriUrl = Uri.parse(url);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            try {
                getContext().startActivity(launchBrowser); //Open in external Browser
            } catch (ActivityNotFoundException e) {
                // No installed app handles this link, so it is not opened.
            }
        }
    }

    private Boolean shouldLoadURLInSameWebView(String targetURL, String incomingUrl) {
        Boolean result = false;

        String interviewPattern = ".*/Interview/.*.aspx.*[id=][0-9]*.*";
        String customPattern = ".*/CustomPage/.*.aspx.*";

        if (targetURL == null || incomingUrl == null) {
            return false;
        }

        if (doesUrlMatchPattern(incomingUrl, interviewPattern) && doesUrlMatchPattern(targetURL, interviewPattern)) {
            result = true;
        } else if (doesUrlMatchPattern(incomingUrl, customPattern) && doesUrlMatchPattern(targetURL, customPattern)) {
            result = true;
        }

        return result;
    }

    /**
     * matches() requires the whole URL to fit the pattern, and CASE_INSENSITIVE lets "/interview/"
     * match as well. The pattern is compiled again on each call.
     */
    private Boolean doesUrlMatchPattern(String url, String pattern) {

        Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = r.matcher(url);
        return m.matches();

    }

    // ---------------------------------------------------
    // Webview API Wrappers:
    // ---------------------------------------------------

    public void pauseWebView() {
        webView.onPause();
    }

    public void resumeWebView() {
        webView.onResume();
    }

    public void resetWebView() {
        // Loading about:blank clears the displayed page. It does not reset targetURL.
        webView.loadUrl("about:blank");
    }

    public void reload() {
        webView.reload();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void goForward() {
        webView.goForward();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    // ---------------------------------------------------
    // Nested Classes:
    // ---------------------------------------------------

    private class SavoWebClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (savoWebViewInteraction != null) {
                savoWebViewInteraction.onPageStarted(url);
            }

            // The bar is shown only when progress display is enabled, but onPageFinished hides it
            // in either case.
            if (showProgress) {
                webViewLoadProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (savoWebViewInteraction != null) {
                // Page title is read from the WebView at finish time, so it may be null or empty
                // for pages without one.
                savoWebViewInteraction.onPageLoaded(view.getTitle(), url);
            }

            webViewLoadProgress.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (savoWebViewInteraction != null) {
                savoWebViewInteraction.onPageError(failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the link itself. handleUrl alone
            // decides where it opens.
            handleUrl(url, view);
            return true;
        }
    }

    private class SavoChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (showProgress) {
                // newProgress runs from 0 to 100 and is copied straight to the bar, so the bar's
                // max must match that range.
                webViewLoadProgress.setProgress(newProgress);
            }
        }
    }
}
