package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

public class UserImageView extends SavoImageLoadingView
{
    public UserImageView (Context context)
    {
        super(context);
    }

    public UserImageView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public UserImageView (Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Resets to the square shape before loading, so the placeholder is not drawn rounded.
     */
    @Override
    public void loadImageForUrl (String url)
    {
        // The image is default, set its shape to square
        setAsRoundedImage(false);

        // Ask the default place holder to take up its default size
        invalidate();
        super.loadImageForUrl(url);
    }

    /**
     * Show this image as rounded after the image loads successfully
     */
    @Override
    public void onImageSuccess (String url, Bitmap image)
    {
        // Ignores results for a URL other than the latest request, which a recycled view may
        // receive late.
        if(url.equals(mUrlString))
        {
            setAsRoundedImage(true);
            super.onImageSuccess(url, image);
        }
    }


}
