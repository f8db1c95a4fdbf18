package com.galladex.android.apps.mobile.ui.document;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.cache.WebImageCacheManager;
import com.galladex.android.apps.mobile.ui.zoomview.SavoImageZoomView;

/**
 * PreviewSlide used to show a full size document preview image. Its a custom
 * View group with inflated relative layout.
 *
 */
public class PreviewSlide extends RelativeLayout {
    private SavoImageZoomView mSavoLoadingView = null;

    public PreviewSlide(Context context) {
        super(context);
        init();
    }

    public PreviewSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreviewSlide(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SavoImageZoomView getSavoLoadingView(){
        return mSavoLoadingView;
    }

    private void init() {
        inflate(getContext(), R.layout.view_slide_preview, this);

        mSavoLoadingView = (SavoImageZoomView) findViewById(R.id.previewImage);
    }

    /**
     * Load the preview image url in to SavoLoadingView
     * @param previewUrl The url of the preview image
     */
    public void loadPreview(String previewUrl) {
            // The returned cache manager is not used; only the getInstance call is made.
            WebImageCacheManager.getInstance();
            try {
                // Failures while loading the image are printed and swallowed so one bad preview
                // does not break the pager.
                mSavoLoadingView.loadImageForUrl(previewUrl);
            } catch(Exception e) {
                e.printStackTrace();
            }

    }
}
