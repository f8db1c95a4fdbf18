/*
 * Downloads and encrypts a single asset file for a Document through the inherited
 * DownloadEncryptTask flow, supplying only the download URL and the file paths. preProcess takes
 * the URL from the downloadable item and declines when there is none. setDownloadPathsForFileSize
 * names the temporary and final files after the item id and a type name, with multimedia audio and
 * video mapped to MP3 and MP4.
 */
package com.galladex.android.apps.mobile.core.service.task.asset;

import android.content.Context;
import android.os.Bundle;

import com.galladex.android.apps.mobile.core.service.task.DownloadEncryptTask;
import com.galladex.android.apps.mobile.core.service.task.TaskServiceListener;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DocumentType;
import com.galladex.android.apps.mobile.util.FilePathUtil;

public class DownloadAssetFileTask extends DownloadEncryptTask {

	public DownloadAssetFileTask(Context context,
			Bundle infoBundle,
			TaskStatusListener taskStatusListener,
			int serviceId,
			TaskServiceListener taskServiceListener) {
		
		super(context, infoBundle, taskStatusListener, serviceId, taskServiceListener);

	}
	
	/**
	 * Returning false signals that the item has no URL to download.
	 */
	protected boolean preProcess() {
		mDownloadUrl = mDownloadableItem.getUrlToDownload();
		return mDownloadUrl != null;
	}
	
	@Override
	protected void setDownloadPathsForFileSize(long fileSize) {

        // MMAUDIO becomes MP3 and MMVIDEO becomes MP4 for the type part of the path; any other
        // type's enum name is used unchanged.
        DocumentType contentDocType = ((Document)mDownloadableItem).getType();
		if( DocumentType.MMAUDIO == ((Document)mDownloadableItem).getType() ) {
			contentDocType = DocumentType.MP3;
		}
		else if( DocumentType.MMVIDEO == ((Document)mDownloadableItem).getType() ) {
			contentDocType = DocumentType.MP4;	
		}
		String contentDocTypeNameStr = contentDocType.name();
		// Both temporary paths are built by identical calls with the same id, type name and size,
		// while the final path comes from the encrypted-asset builder.
		mTempFilePathToMove 	= FilePathUtil.NewFilePathBuilder.tempDownloadRawFilePathWithBytesAvailable(mContext, "" + mDownloadableItem.getId(),  contentDocTypeNameStr, fileSize);
		mTempFilePath 			= FilePathUtil.NewFilePathBuilder.tempDownloadRawFilePathWithBytesAvailable(mContext, "" + mDownloadableItem.getId(), contentDocTypeNameStr, fileSize);
		mFinalFilePath 			= FilePathUtil.NewFilePathBuilder.rawFilePathForEncryptedAssetWithBytesAvailable(mContext, "" + mDownloadableItem.getId(),  contentDocTypeNameStr, fileSize);
	}

}
