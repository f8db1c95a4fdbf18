package com.galladex.android.apps.mobile.core.cache;

import android.content.Context;

import java.io.File;

/**
 * Interface for all type of cache Store
 * 
 */
public interface IDownloadCacheStore
{
    /**
     * Return values of checkFileLocation; 1 for SD card and 2 for internal memory.
     */
    public static final int SDCARD_PATH = 1;
    public static final int INTERNALMEM_PATH  = 2;
    /**
	 * Delete all the files in this cache Store
	 * 
	 * @param context A Context instance
	 */
	void ClearCache(Context context);

	/**
	 * Get the Cache folder where downloaded files are stored
	 * 
	 * @param context A Context instance
	 * @return A File instance pointing to the directory where files are being saved
	 */
	File getCacheFolder(Context context);
	
	/**
	 * Implementations create the named folder under the store's base "Savo" folder when absent.
	 */
	File getCacheFolder(Context context, String folderName);
	/**
	 * Delete file with the specified File path
	 * 
	 * @param path File Path
	 */
	void DeleteFile(String path);
	
	int checkFileLocation(String path);
}
