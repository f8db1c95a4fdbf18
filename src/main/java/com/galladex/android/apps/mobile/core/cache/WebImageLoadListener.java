/*
 * Callbacks that mark an image as loading or as set, each given a url.
 */
package com.galladex.android.apps.mobile.core.cache;

public interface WebImageLoadListener {
    Boolean setImage(String url);
    void setLoading(String url);
}
