/*
 * Plays an audio or video URI inside a WebView by loading an HTML page built by MediaUtility and
 * steering it with "javascript:" URLs. Java-to-page calls (play, pause, seek) go through loadUrl.
 * Page-to-Java events arrive on the JavaScript interface and are passed as Bundle messages to a
 * Handler, which updates the progress bar, the error text and the WebView. The inherited
 * currentTime, isMediaStarted and isMediaPaused fields are written by both sides. onPageFinished
 * and the seek message replay them, so a reloaded or restored page comes back in the same play
 * state.
 */
package com.galladex.android.apps.mobile.ui.view.media;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.model.DocumentType;
import com.galladex.android.apps.mobile.model.Tenant;
import com.galladex.android.apps.mobile.sessiontimeout.SessionTimeoutHandler;
import com.galladex.android.apps.mobile.ui.helper.SiteSettingsHandler;

public class MediaPlayerWebView extends AbstractMediaPlayerView {

    /**
     * Holds the player page; destroy sets it to null, after which pausePlayer, resumePlayer and
     * the seek message do nothing to it.
     */
    private WebView webView;
    private ProgressBar progressView;
    private TextView textViewMessage;
    /**
     * Created only on JELLY_BEAN_MR1 and later, together with the JavaScript interface that is its
     * only sender. Its no-argument Handler constructor binds it to the Looper of the thread that
     * builds the view.
     */
    private MediaPlayerEventHandler mediaPlayerEventHandler;

    public MediaPlayerWebView(Context context) {
        super(context);
        init();
    }

    public MediaPlayerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MediaPlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Puts the superclass state and the WebView's own state into one Bundle. The superclass part
     * goes under a fixed key so onRestoreInstanceState can split them again.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER_STATE_DATA", super.onSaveInstanceState());
        webView.saveState(bundle);
        return bundle;
    }

    /**
     * Only the Bundle shape made by onSaveInstanceState restores the WebView; any other Parcelable
     * goes straight to the superclass.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("SUPER_STATE_DATA"));
            webView.restoreState(bundle);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public float getCurrentTime() {
        return currentTime;
    }

    /**
     * Stores the time so later resumes and the loadeddata seek reuse it, then seeks the page at
     * once. For example, 12.5f becomes "javascript:seekTo(12.5)".
     */
    @Override
    public void setCurrentTime(float currentTime) {
        this.currentTime = currentTime;
        String data = MediaUtility.getSeekToJSData(this.currentTime);
        webView.loadUrl(data);
    }

    @Override
    public boolean isPlaying() {
        return isMediaStarted && !isMediaPaused;
    }

    /**
     * true marks the media as started and unpaused. false only marks it paused, so before the
     * first start updateMediaStatus sends nothing and the page is left as it is.
     */
    @Override
    public void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            isMediaStarted = true;
        }
        isMediaPaused = !isPlaying;
        updateMediaStatus();
    }

    /**
     * The JavaScript interface is registered here, before any page is loaded, so the generated
     * script's jsEventHandler calls resolve when the page runs.
     */
    private void init() {
        inflate(getContext(), R.layout.view_media_player_web_view, this);

        webView = (WebView) findViewById(R.id.web_view_media_player);
        progressView = (ProgressBar) findViewById(R.id.progress_bar_media_buffering);
        textViewMessage = (TextView) findViewById(R.id.text_view_media_error_message);

        // set to black color
        webView.setBackgroundColor(Color.BLACK);

        // Set web view client to handle page loading callbacks.
        webView.setWebViewClient(new MediaPlayerWebViewClient());

        webView.setWebChromeClient(new WebChromeClient() );

        // Below API 17 no interface is added and no handler is created, so the page's events reach
        // no Java code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new MediaPlayerJSInterface(), MediaUtility.getJSInterfaceHandlerString());
            mediaPlayerEventHandler = new MediaPlayerEventHandler();
        }

        WebSettings settings = webView.getSettings();
        // JavaScript is required both for the generated page script and for the javascript: URLs
        // used for play, pause and seek.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    @Override
    public void load(Uri uri, DocumentType documentType) {
        super.load(uri, documentType);

        // Only the scheme is passed as the base URL; the full media URI is carried in the page's
        // source element.
        String baseUri = this.mediaUri.getScheme();
        String html = null;
        // Document types other than MMAUDIO and MMVIDEO leave html null.
        if (this.documentType == DocumentType.MMAUDIO) {
            html = MediaUtility.getAudioData(this.mediaUri);
        } else if (this.documentType == DocumentType.MMVIDEO) {
            html = MediaUtility.getVideoData(this.mediaUri);
        }
        webView.loadDataWithBaseURL(baseUri, html, "text/html", "UTF-8", "");
        // The spinner is shown only where the JavaScript interface exists, because only its
        // time-update and ended events hide it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            progressView.setVisibility(VISIBLE);
        }
        webView.setVisibility(VISIBLE);
        textViewMessage.setVisibility(GONE);
    }

    @Override
    public void resume() {
        resumePlayer();
    }

    @Override
    public void pause() {
        pausePlayer();
    }

    /**
     * Releases the WebView and drops the reference; the later null checks depend on this
     * assignment.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * First asks the page for player.paused, which answers through setMediaPaused, then sends
     * pauseMedia. The paused flag itself is set by the page's callbacks, not here.
     */
    private void pausePlayer() {
        String mediaPausedData = MediaUtility.getIsMediaPausedJSData();
        if (webView != null) {
            webView.loadUrl(mediaPausedData);
            String data = MediaUtility.getPauseMediaJSData();
            webView.loadUrl(data);
        }
    }

    /**
     * Only seeks to the last time the page reported; it sends no play call.
     */
    private void resumePlayer() {
        if (webView != null) {
            String data = MediaUtility.getSeekToJSData(this.currentTime);
            webView.loadUrl(data);
        }
    }

    /**
     * Replays the Java-side state into the page: nothing before the first start, then pauseMedia
     * or playMedia depending on isMediaPaused. It runs after each page load and after each
     * loadeddata seek.
     */
    private void updateMediaStatus() {
        if (isMediaStarted) {
            String data;
            if (isMediaPaused) {
                data = MediaUtility.getPauseMediaJSData();
            } else {
                data = MediaUtility.getPlayMediaJSData();
            }
            webView.loadUrl(data);
        }
    }

    /**
     * Each finished page load, including one restored from saved state, gets the current play or
     * pause state pushed into it.
     */
    private class MediaPlayerWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // update the media based on states.
            updateMediaStatus();
        }
    }

    /**
     * Annotated methods run on a WebView background thread, not the UI thread. For that reason,
     * view changes are posted to mediaPlayerEventHandler, while the state fields are written
     * directly.
     */
    private class MediaPlayerJSInterface {
        @JavascriptInterface
        public void setMediaPaused(boolean isMediaPaused) {
            MediaPlayerWebView.this.isMediaPaused = isMediaPaused;
        }

        @JavascriptInterface
        public void onMediaError(String error) {
            String message = getResources().getString(R.string.mm_error_message);
            sendErrorMessage(message);
        }

        @JavascriptInterface
        public void onMediaStarted() {
            isMediaStarted = true;
            isMediaPaused = false;
            sendShowLoadingMsg();

            // disable session timeout
            Tenant tenant = getTenant();
            if (tenant != null && tenant.MobileSessionPin) {
                SessionTimeoutHandler.getHandler().disableSessionTimeout();
            }
        }

        @JavascriptInterface
        public void onMediaPaused() {
            isMediaPaused = true;

            // enable session timeout
            Tenant tenant = getTenant();
            if (tenant != null && tenant.MobileSessionPin) {
                SessionTimeoutHandler.getHandler().enableSessionTimeout();
            }
        }

        @JavascriptInterface
        public void onMediaEnded() {
            // An ended track counts as paused, so a later updateMediaStatus sends pauseMedia
            // rather than playMedia.
            isMediaPaused = true;
            sendHideLoadingMsg();
        }

        @JavascriptInterface
        public void onMediaProgress() {
            sendShowLoadingMsg();
        }

        @JavascriptInterface
        public void onMediaTimeUpdate(float currentTime) {
            // Saved so the seek after loadeddata, or resumePlayer, returns to this position in
            // seconds.
            MediaPlayerWebView.this.currentTime = currentTime;
            sendHideLoadingMsg();
        }

        @JavascriptInterface
        public void onMediaDataLoaded() {
            // Seeks the freshly loaded media to the stored time, which is 0 for a first load
            // unless setCurrentTime was called.
            sendSeekToMsg();
        }

        private Tenant getTenant() {
            SiteSettingsHandler settingsHandler = SiteSettingsHandler.getInstance(SavoApplication.getInstance());
            return settingsHandler.getTenant();
        }

        /**
         * Ignored until playback has started, so buffering before the first play adds no spinner
         * message (load has already shown one).
         */
        private void sendShowLoadingMsg() {
            if (MediaPlayerWebView.this.isMediaStarted) {
                // Each message carries exactly one key; handleMessage checks the keys in the order
                // show-loading, seek, error.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean(MediaPlayerEventHandler.KEY_SHOW_LOADING, true);
                msg.setData(bundle);

                MediaPlayerWebView.this.mediaPlayerEventHandler.sendMessage(msg);
            }
        }

        private void sendErrorMessage(String error) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString(MediaPlayerEventHandler.KEY_ERROR, error);
            msg.setData(bundle);

            MediaPlayerWebView.this.mediaPlayerEventHandler.sendMessage(msg);
        }

        private void sendHideLoadingMsg() {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean(MediaPlayerEventHandler.KEY_SHOW_LOADING, false);
            msg.setData(bundle);

            MediaPlayerWebView.this.mediaPlayerEventHandler.sendMessage(msg);
        }

        private void sendSeekToMsg() {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putFloat(MediaPlayerEventHandler.KEY_SEEK_TO, MediaPlayerWebView.this.currentTime);
            msg.setData(bundle);

            MediaPlayerWebView.this.mediaPlayerEventHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the Looper it was bound to in init. Every widget change requested from the
     * JavaScript thread passes through here.
     */
    private class MediaPlayerEventHandler extends Handler {

        static final String KEY_SHOW_LOADING = "showLoading";
        static final String KEY_SEEK_TO = "seekToPosition";
        static final String KEY_ERROR = "error";

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bundle = msg.getData();
            if (bundle.containsKey(KEY_SHOW_LOADING)) {
                boolean isShowLoading = msg.getData().getBoolean(KEY_SHOW_LOADING);
                if (isShowLoading) {
                    // show progress drawable
                    progressView.setVisibility(VISIBLE);
                } else {
                    // hide progress drawable
                    progressView.setVisibility(INVISIBLE);
                }
            } else if (bundle.containsKey(KEY_SEEK_TO)) {
                // Seeks first, then replays play or pause, so a page that has just loaded data
                // starts at the stored time in the stored state.
                float time = bundle.getFloat(KEY_SEEK_TO, 0);
                if (MediaPlayerWebView.this.webView != null) {
                    String data = MediaUtility.getSeekToJSData(time);
                    MediaPlayerWebView.this.webView.loadUrl(data);
                }
                updateMediaStatus();
            }  else if (bundle.containsKey(KEY_ERROR)) {
                String error = bundle.getString(KEY_ERROR);
                // An error shows the message and hides the spinner; the WebView stays visible.
                MediaPlayerWebView.this.textViewMessage.setText(error);
                MediaPlayerWebView.this.textViewMessage.setVisibility(VISIBLE);
                MediaPlayerWebView.this.progressView.setVisibility(INVISIBLE);
            }
        }
    }
}
