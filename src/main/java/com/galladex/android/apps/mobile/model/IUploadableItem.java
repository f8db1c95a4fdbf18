/*
 * Serializable contract for uploads: a title, the local file, the upload URL and a unique id, with
 * progress reported through the download status type.
 */
package com.galladex.android.apps.mobile.model;

import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;

import java.io.File;
import java.io.Serializable;

public interface IUploadableItem<T> extends Serializable{
	
	String getTitle();
	
	File getFile();
	
	void setProgressStatus(DownloadProgressStatus downloadProgressStatus);
	
	String getUrlToUpload();

	String getUniqueId();
}
