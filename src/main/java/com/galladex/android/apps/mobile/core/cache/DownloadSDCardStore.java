package com.galladex.android.apps.mobile.core.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Class to store the downloaded items in SD card
 * 
 */
public class DownloadSDCardStore extends DownloadCacheStore
{
	/**
	 * Get the cache Folder to save the downloaded items
	 * 
	 * @param context Application Context
	 * @return A File instance pointing to the current user path
	 */
	public File getCacheFolder(Context context)
	{
		// mkdir creates only the "Savo" level directly under external storage.
		File cacheFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Savo");
		if(!cacheFolder.exists())
		{			
			cacheFolder.mkdir();
		}
		return cacheFolder;
	}
	
	@Override
	public File getCacheFolder(Context context, String folderName) {
		// The subfolder is created together with "Savo" if that does not exist yet.
		File cacheFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Savo" + File.separator + folderName);
		if(!cacheFolder.exists())
		{			
			cacheFolder.mkdirs();
		}
		return cacheFolder;
	}
}
