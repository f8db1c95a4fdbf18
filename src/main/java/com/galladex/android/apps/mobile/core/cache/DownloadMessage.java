package com.galladex.android.apps.mobile.core.cache;

import com.galladex.android.apps.mobile.model.IDownloadableItem;

/**
 * A message class for Message bus implementation to update the download progress using progressbar
 * 
 */
public class DownloadMessage {

	public IDownloadableItem document = null;
    /**
     * Key is the field the DownloadBus matches subscribers on.
     */
    public DownloadProgressStatus Status;
    public int FileSizeDownloaded;        
    public int TotalFileSize;
    public String Url;    
    public String Key;
}
