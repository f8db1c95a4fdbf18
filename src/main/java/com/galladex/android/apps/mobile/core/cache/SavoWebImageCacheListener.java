package com.galladex.android.apps.mobile.core.cache;

import android.graphics.Bitmap;

/**
 * Listener for image download.
 * 
 */
public interface SavoWebImageCacheListener {
	/**
	 * Triggers when an image has been resolved (successfully). 
	 * WebImageCacheManager will provide this image for all callers registered with the
	 * same url to update any registered image views.
	 * 
	 * @param url The url that was requested.
	 * @param bitmap The bitmap that was loaded from cache/web server by WebImageCacheManager
	 */
	void onImageSuccess(String url, Bitmap bitmap);
	
	/**
	 * Triggers when an imaged failed to load.
	 * WebImageCacheManager notifies this failure for all callers registered with the
	 * same url to prompt the caller to load an alternative image.
	 * 
	 * @param url The url of the image.
	 * @param exception The exception that occurred.
	 */
	void onImageFailure(String url, Throwable exception);
}
