package com.galladex.android.apps.mobile.core.cache;

import android.graphics.Bitmap;

/**
 * Interface for clients to implement for web request notifications.
 * 
 */
public interface IWebImageCacheManagerListener {
	/**
	 * Invoked if the image load succeeded and an imaged was retrieved.
	 * 
	 * @param bitmap The bitmap containing the image that was loaded.
	 * @param url The web URL of the image.
	 */
	public void didCompleteImage(Bitmap bitmap, String url);
	
	/**
	 * Invoked if the image loading failed.
	 * 
	 * @param url The web URL of the image.
	 * @param error The exception that occurred.
	 */
	public void didFailedToLoadImage(String url, Throwable error);
    
    /**
     * Invoked just before an image download attempt.
     * 
     * @param url The web URL of the image.
     */
    public void willStartLoadImage(String url);
}
