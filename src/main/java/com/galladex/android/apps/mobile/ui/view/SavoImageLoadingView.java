/*
 * Holds an image view that can be rounded and a loading indicator inside a view flipper: child 0
 * is the image, child 1 the loader. loadImageForUrl resets the view, then asks
 * WebImageCacheManager to load the URL with this view as listener. onImageSuccess and
 * onImageFailure switch the flipper back to the image child. mUrlString records the URL being
 * shown, so results for other URLs are ignored and a repeated request for the same URL does
 * nothing. Placeholder, rounding and loader behavior come from XML attributes or from the setters.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.cache.SavoWebImageCacheListener;
import com.galladex.android.apps.mobile.core.cache.WebImageCacheManager;

public class SavoImageLoadingView extends RelativeLayout implements SavoWebImageCacheListener {

    private boolean mShouldShowLoadingView;

    private boolean mIsRoundedImage;

    private Drawable mPlaceHolderImage;

    private SavoViewFlipper mViewFlipper;

    public SAVORoundedCachedImage mImageView;

    private WebImageCacheManager mImagecacheManager;

    protected String mUrlString;

    public SavoImageLoadingView(Context context) {
        super(context);
        mImagecacheManager = WebImageCacheManager.getInstance();
        init(context, null);
    }

    public SavoImageLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImagecacheManager = WebImageCacheManager.getInstance();
        init(context, attrs);
    }

    public SavoImageLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mImagecacheManager = WebImageCacheManager.getInstance();
        init(context, attrs);
    }

    public void setPlaceHolderImage(Drawable placeHolderImage) {
        // A null placeholder is ignored. A non-null one also turns the loader off, so
        // setShowLoadingView must be called afterwards to keep both.
        if (placeHolderImage != null) {
            mShouldShowLoadingView = false;
            mPlaceHolderImage = placeHolderImage;
            mImageView.setImageDrawable(mPlaceHolderImage);
        }
    }

    public void setShowLoadingView(boolean shouldShowLoadingView) {
        mShouldShowLoadingView = shouldShowLoadingView;
    }

    public void setAsRoundedImage(boolean isRounded) {
        mIsRoundedImage = isRounded;
        mImageView.setIsRounded(mIsRoundedImage);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
        // hide progress loading in the image view
        mViewFlipper.setDisplayedChild(0);
    }

    @Override
     public void onImageSuccess(String url, Bitmap bitmap) {
        // The case-sensitive match against the current URL drops a result that arrives after the
        // view has moved on to another URL.
        if (url.equals(mUrlString)) {
            mViewFlipper.setDisplayedChild(0);
            // Rounding is reapplied here so the loaded bitmap is drawn with the current setting.
            mImageView.setIsRounded(mIsRoundedImage);
            mImageView.setImageBitmap(bitmap);
        }
    }

    @Override
     public void onImageFailure(String url, Throwable reason) {
        // Any failure shows the image child without checking which URL failed, leaving the
        // placeholder or an empty image in view.
        mViewFlipper.setDisplayedChild(0);
    }

    /**
     * Loads the image from cache or fetches it from the url.
     *
     */
    public void loadImageForUrl(String urlString) {
        // This comparison ignores case, so a request that differs only in case counts as already
        // loaded.
        if (mUrlString == null || !mUrlString.equalsIgnoreCase(urlString)) {
            mUrlString = urlString;
            configureForReuse();

            try {
                mImagecacheManager.loadImage(mUrlString, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void unloadImageForUrl(String urlString) {
        mImagecacheManager.unloadImage(urlString, this);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.savo_loading_image_view, this);
        mViewFlipper = (SavoViewFlipper) findViewById(R.id.preview_image_view_flipper);
        mImageView = (SAVORoundedCachedImage) findViewById(R.id.preview_image_view);

        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PreviewImageLoadingView);
            // Attribute index 0 sets rounding, 2 sets loader visibility (default true) and 1 sets
            // the placeholder. The placeholder is applied last, so a placeholder attribute
            // overrides the loader attribute.
            setAsRoundedImage(attributes.getBoolean(0, false));
            setShowLoadingView(attributes.getBoolean(2, true));
            setPlaceHolderImage(attributes.getDrawable(1));
            attributes.recycle();
        }

        // show the progress view as per the flag
        if (mShouldShowLoadingView) {
            mViewFlipper.setDisplayedChild(1);
        }
    }

    private void configureForReuse() {
        if (mUrlString != null) {
            unloadImageForUrl(mUrlString);
        }
        // Clears the previous bitmap before restoring the placeholder; the restore does nothing if
        // no placeholder was set.
        mImageView.setImageBitmap(null);
        setPlaceHolderImage(mPlaceHolderImage);
        // populate the progress loading in the image view
        if (mShouldShowLoadingView) {
            mViewFlipper.setDisplayedChild(1);
        }
    }
}
