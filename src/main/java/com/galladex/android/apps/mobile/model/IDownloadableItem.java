/*
 * Contract for items that can be fetched, cached and tracked: their ids, download URLs, cache
 * path, size, source type and progress state.
 */
package com.galladex.android.apps.mobile.model;

import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.DownloadType;

public interface IDownloadableItem extends ISavoItem {

	@Deprecated
	int getStartingBytesEncrypted();

	@Deprecated
	void setStartingBytesEncrypted(int startingBytesEncrypted);

	DownloadType getDownloadSourceType();

	DownloadProgressStatus getDownloadStatus();

	void setDownloadStatus(DownloadProgressStatus downloadProgressStatus);

	@Override
	String getId();

	String getCryptId();

	String getUrlToDownloadZip();

	String getUrlToDownload();

	void setUrlToDownload(String fileUrl);

	void setCachedFileLocation(String cachedfilePath);

	String getCachedFileLocation();

	int getFileSize();

	/**
	 * Regex class matching / : * ? " < > |. The double backslash in the source becomes an escape
	 * for the slash, so a backslash itself is not matched.
	 */
	static final String ReservedChars = "[\\/:*?\"<>|]";

	String getUniqueId();
}
