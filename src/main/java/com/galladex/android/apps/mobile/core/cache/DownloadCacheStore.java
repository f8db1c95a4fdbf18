package com.galladex.android.apps.mobile.core.cache;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.galladex.android.apps.mobile.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Base Class for all Downloadable Item classes to store the downloaded content
 */
public abstract class DownloadCacheStore implements IDownloadCacheStore
{
	/**
	 * Method to delete all the downloaded files
	 * 
	 * @param context Application Context
	 */
	public void ClearCache(Context context){
		//Create and invoke the Asynctask for file deletion as it may impact the perforamce of the application if 
		//this process runs in UI thread.		
		File[] directories = ContextCompat.getExternalFilesDirs(context,null);
		// getExternalFilesDirs can return several directories, one per external volume; all of
		// them are cleared, and so are the "Savo" folders that either store saves downloads in.
		ArrayList<File> dirs = new ArrayList<File>();
		for(File folder : directories) {
			dirs.add(folder);
		}
		dirs.add(new DownloadInternalMemoryStore().getCacheFolder(context));
		dirs.add(new DownloadSDCardStore().getCacheFolder(context));
		FileUtil.deleteFilesRecursiveAsync(dirs);
	}
	
	/**
	 * Method to delete a particular file
	 * 
	 * @param path Path of the file which needs to be deleted
	 */
	public void DeleteFile(String path)
	{
		// Null, empty and blank paths are ignored.
		if(path != null && !path.trim().equals(""))
		{
			File file = new File(path);			

			if(file.exists())
			{
				// The result of delete is ignored, so a failed deletion is silent.
				file.delete();
			}
		}			
	}
	
	/** 
	 * Method to check whether the file is in internal memory or sd card path
	 * 
	 * @param path File path
	 * @return An int value denoting the type
	 */
    public int checkFileLocation(String path)
    {
        // Paths under /data/ count as internal memory; every other path, including relative ones,
        // counts as SD card. A null path throws.
        return path.startsWith("/data/") ? IDownloadCacheStore.INTERNALMEM_PATH : IDownloadCacheStore.SDCARD_PATH;
    }
	
	/**
	 * Method to delete all the files inside a directory recursively 
	 * 
	 * @param fileOrDirectory Folder whose files need to be deleted. 
	 */
	private void DeleteRecursive (File fileOrDirectory)
	{
	    if (fileOrDirectory.isDirectory())
	    {
	        // listFiles can return null for an unreadable directory, which would throw here.
	        for (File child : fileOrDirectory.listFiles())
	        {
	            DeleteRecursive(child);
	        }
	    }
	    
	    fileOrDirectory.delete();
	}
}
