/*
 * Bridges an HTML5 slide presentation shown in the inherited web view with native code, in both
 * directions. Native callers move the page with loadSlideAtIndex, which loads a URL built from the
 * html5_go_to_slide string resource and a one-based slide number. The page reports its current
 * slide by navigating to a savoppt URL. That URL's slideIndex query value is made zero-based and
 * passed to the registered listener. URLs with any other scheme go to the parent class's handling.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.util.SavoURLUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

public class HTML5WebView extends SavoWebview {

    private static final String SAVO_PPT = "savoppt";
    private static final String SLIDE_INDEX = "slideIndex";
    /**
     * Stays null until set. While it is null, savoppt URLs are still consumed but nobody is told.
     */
    private HTML5CallBackListener callBackListener = null;

    public interface HTML5CallBackListener {
        public void slideChangedToIndex(int index);
    }

    public HTML5WebView(Context context) {
        super(context);
    }

    public HTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HTML5CallBackListener getHTML5CallBackListener() {
        return callBackListener;
    }

    public void setHTML5CallBackListener(HTML5CallBackListener listener) {
        this.callBackListener = listener;
    }

    public void loadSlideAtIndex(int index) {
        Log.e("loadSlideAtIndex", " " + index);
        // The page counts slides from one, so index 2 here asks the page for slide 3.
        webView.loadUrl(String.format(getResources().getString(R.string.html5_go_to_slide), index + 1));
    }

    @Override
    protected void handleUrl(String url, WebView view) {
        try {
            String scheme = new URI(url).getScheme();
            if (scheme.equalsIgnoreCase(SAVO_PPT)) {
                // call the callback
                HashMap<String, String> paramsMap = SavoURLUtil.getQueryParamsMap(url);
                int slideIndex;
                // A savoppt URL without slideIndex is swallowed: it reaches neither the listener
                // nor super.
                if (paramsMap.size() > 0 && paramsMap.containsKey(SLIDE_INDEX)) {
                    slideIndex = Integer.parseInt(paramsMap.get(SLIDE_INDEX));
                    if (callBackListener != null) {
                        // assuming start index is 0
                        slideIndex--;
                        Log.e("slideChangedToIndex", " " + slideIndex);
                        callBackListener.slideChangedToIndex(slideIndex);
                    }
                }
            } else {
                super.handleUrl(url, view);
            }
        } catch (URISyntaxException e) {
            // A malformed URL is only logged; neither the listener nor the parent handler sees it.
            e.printStackTrace();
        }
    }
}
