package com.galladex.android.apps.mobile.core.cache;

import android.content.Context;

import java.io.File;

/**
 * Class to store the downloaded items in Internal memory
 */
public class DownloadInternalMemoryStore extends DownloadCacheStore
{
	/**
	 * Get the cache Folder to save the downloaded items
	 * 
	 * @param context Application Context
	 * @return A File instance pointing to the current user path
	 */
	public File getCacheFolder(Context context)
	{
		// mkdir creates only the last level, so this relies on the files directory already
		// existing.
		File cacheFolder = new File(context.getFilesDir() + File.separator + "Savo");
		if(!cacheFolder.exists())
		{			
			cacheFolder.mkdir();
		}
		return cacheFolder;
	}
	
	@Override
	public File getCacheFolder(Context context, String folderName) {
		// mkdirs also creates the parent "Savo" folder if it is missing, so the subfolder is
		// created along with it.
		File cacheFolder = new File(context.getFilesDir() + File.separator + "Savo" + File.separator + folderName);
		if(!cacheFolder.exists())
		{			
			cacheFolder.mkdirs();
		}
		return cacheFolder;
	}
}
