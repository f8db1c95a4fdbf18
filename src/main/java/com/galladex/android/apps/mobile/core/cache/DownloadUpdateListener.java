package com.galladex.android.apps.mobile.core.cache;

/**
 * Listener interface for Download Progress change
 * 
 */
public interface DownloadUpdateListener {
}
