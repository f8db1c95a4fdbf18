/*
 * Shows an HTML string as styled text whose links and images are handled in-app. setHtmlText
 * parses the HTML into a shared SpannableStringBuilder. It wraps each link in a span that opens
 * whitelisted URLs through the app and others in an external app. It also asks the preview image
 * cache to fetch every image source. When the cache reports a loaded image through setImage, the
 * placeholder ImageSpan is replaced by one scaled for screen density and the width cap, and the
 * builder is shown again on the UI thread. setHtmlText must run before any setImage callback,
 * since setImage reads the builder it creates.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.cache.WebImageCache;
import com.galladex.android.apps.mobile.core.cache.WebImageLoadListener;
import com.galladex.android.apps.mobile.ui.WebpageDisplayHelper;
import com.galladex.android.apps.mobile.ui.helper.ActivityMapper;

import java.lang.ref.WeakReference;

public class HtmlTextView extends TextView implements WebImageLoadListener {

    /**
     * Shared by setHtmlText and the cache callbacks. Each setHtmlText replaces it, so a late
     * callback for an image that is no longer present finds no matching span and only redisplays
     * the text.
     */
    private SpannableStringBuilder mSpannableStrBuilder;
    private WebImageCache mImageCache;
    private DisplayMetrics mDisplayMetrics;
    /**
     * A width limit in pixels; -1 means no limit.
     */
    private int mMaxImageWidth;

    public HtmlTextView(Context context) {
        super(context);
        init();
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setMaxImageWidth(int maxImageWidthInPixels) {
        mMaxImageWidth = maxImageWidthInPixels;
    }

    public void setHtmlText(String htmlText) {
        // Html.fromHtml turns each img tag into an ImageSpan that keeps its source URL and draws a
        // placeholder until setImage swaps it.
        mSpannableStrBuilder = new SpannableStringBuilder(Html.fromHtml(htmlText));
        final SpannableStringBuilder strBuilder = mSpannableStrBuilder;
        int length = strBuilder.length();

        URLSpan[] urlSpanArray = strBuilder.getSpans(0, length, URLSpan.class);
        // Each link keeps its exact start and end, but its click now goes to
        // SavoDeeplinkURLSpan.onClick.
        for (URLSpan span: urlSpanArray) {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            SavoDeeplinkURLSpan savoSpan =
                    new SavoDeeplinkURLSpan(getContext(), span.getURL());
            strBuilder.removeSpan(span);
            strBuilder.setSpan(savoSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ImageSpan[] imageSpanArray = strBuilder.getSpans(0, strBuilder.length(), ImageSpan.class);
        for (ImageSpan span: imageSpanArray) {
            try {
                // The view is passed through a WeakReference, so a pending request does not by
                // itself keep the view alive. A failure is printed, so one bad image does not stop
                // the rest from loading.
                mImageCache.loadImage(null, new WeakReference<>(this), span.getSource());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Trailing whitespace, such as the newlines Html.fromHtml adds after a closing paragraph,
        // is cut from the displayed text.
        setText(trimTrailingWhitespaces(mSpannableStrBuilder));
    }

    @Override
    public void setLoading(String url) {

    }

    @Override
    public Boolean setImage(final String url) {

        final SpannableStringBuilder strBuild = mSpannableStrBuilder;

        ImageSpan[] imageSpanArray = strBuild.getSpans(0, strBuild.length(), ImageSpan.class);
        for (ImageSpan span: imageSpanArray) {
            // Every span with this source is updated, so an image used twice is sized in both
            // places.
            if (span.getSource().equals(url)) {
                Drawable drawable = mImageCache.get(url, null);
                // The aspect ratio is taken before scaling, so a capped width keeps the image's
                // proportions.
                float ratio = ((float)drawable.getIntrinsicWidth() / (float)drawable.getIntrinsicHeight());

                // Example: a 200x100 image at density 2 becomes 400x200. With a cap of 300 it
                // becomes 300x150.
                float widthInPixels = drawable.getIntrinsicWidth() * mDisplayMetrics.density;
                float heightInPixels = drawable.getIntrinsicHeight() * mDisplayMetrics.density;

                // Enforce bounds
                if (mMaxImageWidth != -1 && widthInPixels > mMaxImageWidth) {
                    widthInPixels = mMaxImageWidth;
                    heightInPixels = widthInPixels / ratio;
                }

                drawable.setBounds(0, 0, (int) widthInPixels, (int) heightInPixels);
                ImageSpan newImageSpan = new ImageSpan(drawable);

                int start = strBuild.getSpanStart(span);
                int end = strBuild.getSpanEnd(span);
                strBuild.removeSpan(span);
                // The sized span goes over the same range as the placeholder it replaces.
                strBuild.setSpan(newImageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setText(mSpannableStrBuilder);
            }
        });

        return false;
    }

    private void init() {
        // Starts with the width cap turned off until setMaxImageWidth is called.
        mMaxImageWidth = -1;
        SavoApplication app = SavoApplication.getInstance();
        mImageCache = app.getPreviewCache();
        mDisplayMetrics = getContext().getResources().getDisplayMetrics();
        // Without LinkMovementMethod, taps on the link spans would not reach their onClick.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Walks back from the end past whitespace. For "ab \n", i stops at 'b' (index 1) and "ab" is
     * returned. Text that is all whitespace yields an empty sequence, and null yields "".
     */
    private CharSequence trimTrailingWhitespaces(CharSequence str) {
        if (str == null) return "";
        int i = str.length();   // Loop back to the first non-whitespace character
        while (--i >= 0 && (Character.isWhitespace(str.charAt(i)))) {
            // Do nothing
        }
        return str.subSequence(0, i + 1);
    }

    /**
     * A link span that routes a click through the app's URL handling when ActivityMapper
     * whitelists the URL, and otherwise through an ACTION_VIEW intent.
     */
    private static class SavoDeeplinkURLSpan extends URLSpan {

        private Context mContext;

        public SavoDeeplinkURLSpan(Context context, String url) {
            super(url);
            mContext = context;
        }

        @Override
        public void onClick(View widget) {
            // The app handles the URL itself instead of the base click.
            // For whitelisted URLS, route through the app
            ActivityMapper mapper = ActivityMapper.getSharedInstance();
            // A non-null result from isURLWhiteListed counts as whitelisted.
            if (mapper.isURLWhiteListed(getURL()) != null) {
                WebpageDisplayHelper.handleUrl(getURL(), mContext);
            } else {
                // Open up external browser
                Uri uri = Uri.parse(getURL());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link, so it is not opened.
                }
            }
        }
    }
}
