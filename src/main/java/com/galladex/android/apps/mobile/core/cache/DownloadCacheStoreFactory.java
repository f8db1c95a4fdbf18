package com.galladex.android.apps.mobile.core.cache;

import android.os.Environment;

/**
 * Factory class to get the downloaded items store instance based on the availability of storage devices
 * 
 */
public class DownloadCacheStoreFactory
{
	private static IDownloadCacheStore mCacheStore;
	/**
	 * Method to get appropriate memory instance based on sd card availability
	 * 
	 * @return An instance of store
	 */
	public static IDownloadCacheStore getDownloadCacheStoreInstance()
	{
		// The store is chosen once, on first call, from the media state at that moment; later
		// mount changes do not switch it. Not synchronized.
		if(mCacheStore == null)
		{		
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				mCacheStore = new DownloadSDCardStore();
			}
			else
			{
			    mCacheStore = new DownloadInternalMemoryStore();
			}
		}
		
		return mCacheStore;		
	}	
}
