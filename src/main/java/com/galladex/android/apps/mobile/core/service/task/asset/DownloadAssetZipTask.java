/*
 * Downloads an asset's zip archive, leaves unzipping and encryption to the inherited
 * DownloadUnzipEncryptTask flow, and renames the extracted content once unzipping finishes.
 * preProcess takes the zip URL from the downloadable item, and setDownloadPathsForFileSize derives
 * a per-item temporary root, a temporary directory and the final encrypted root from the item id
 * and file size. onUnzipComplete works inside the per-item temporary root: it gives the first
 * top-level file, and then the first HTML page in an html5 folder, the item id as base name while
 * keeping their extensions.
 */
package com.galladex.android.apps.mobile.core.service.task.asset;

import android.content.Context;
import android.os.Bundle;

import com.galladex.android.apps.mobile.core.service.task.DownloadUnzipEncryptTask;
import com.galladex.android.apps.mobile.core.service.task.TaskServiceListener;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.util.FilePathUtil;
import com.galladex.android.apps.mobile.util.FileUtils;

import java.io.File;

public class DownloadAssetZipTask extends DownloadUnzipEncryptTask {

	public DownloadAssetZipTask(Context context,
			Bundle infoBundle,
			TaskStatusListener taskStatusListener,
			int serviceId,
			TaskServiceListener taskServiceListener) {
		
		super(context, infoBundle, taskStatusListener, serviceId, taskServiceListener);

	}

	@Override
	protected boolean preProcess() {
		boolean isEligibleForProcess = mDownloadableItem.getUrlToDownloadZip() != null;
		mDownloadUrl = mDownloadableItem.getUrlToDownloadZip();
		return isEligibleForProcess;
	}
	
	@Override
	protected void setDownloadPathsForFileSize(long fileSize) {
		
		mTempFilePathToMove 	= FilePathUtil.NewFilePathBuilder.tempDownloadRootFilePathWithBytesAvailable(mContext, mDownloadableItem.getId(), fileSize);
		mTempFilePath 			= FilePathUtil.NewFilePathBuilder.tempDownloadDirectoryWithBytesAvailable(mContext, fileSize);
		mFinalFilePath 			= FilePathUtil.NewFilePathBuilder.rootFilePathForEncryptedAssetBytesAvailable(mContext, mDownloadableItem.getId(), fileSize);
	}
	
	@Override
	public boolean onUnzipComplete() {
		
		// A cancel request arriving before renaming makes this return false and leaves the files
		// under their archive names.
		if ( mIsCanceled ) {
			return false;
		}

		// Now we have to rename the downloaded file..
		File contentDir = new File(mTempFilePathToMove);
		File[] files = contentDir.listFiles();
		String newFilePath;
		String extension ;
		// Only the first plain file in listing order is renamed, e.g. with item id 42, "intro.mp4"
		// becomes "42.mp4"; directories are passed over.
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isDirectory()) {
				// The extension starts at the last dot, so "a.b.mp4" keeps ".mp4", and a name
				// without a dot gets none.
				extension = FileUtils.getFileExtension(files[i]);
				newFilePath = files[i].getParentFile().getAbsolutePath()
						+ File.separator + mDownloadableItemId + (extension != null ? "." + extension : "");
				files[i].renameTo(new File(newFilePath));
				break;
			}
		}
		// Renamed File
		renameHtmlFile();
		// The results of renameTo are not checked, so true is returned whether or not the renames
		// took effect.
		return true;
	}

	/**
	 * Searches only the first directory named html5, in any letter case, and renames the first
	 * file in it whose extension is exactly lower-case "html" to the item id, e.g. "index.html"
	 * becomes "42.html".
	 */
	private void renameHtmlFile() {
		// Now we have to rename the downloaded file..
		File contentDir = new File(mTempFilePathToMove);
		File[] files = contentDir.listFiles();
		String newFilePath;
		String extension;
		for (File file : files) {
			if (file.getName().equalsIgnoreCase("html5") && file.isDirectory()) {
				File[] htmlFiles = file.listFiles();
				for (File html : htmlFiles) {
					extension = FileUtils.getFileExtension(html);
					if (extension != null && extension.equals("html")) {
						newFilePath = file.getAbsolutePath() + File.separator
								+ mDownloadableItemId + ".html";
						html.renameTo(new File(newFilePath));
						break;
					}
				}// End of for file loop in folder
				break;
			}// End of if
		}// End of for file loop
	}

}
