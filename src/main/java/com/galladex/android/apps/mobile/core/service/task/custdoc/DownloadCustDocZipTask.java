/*
 * Downloads a customized document's zip archive, leaves unzipping and encryption to the inherited
 * DownloadUnzipEncryptTask flow, then renames the extracted files and records the result on the
 * document and in the database. onUnzipComplete renames each top-level file in the per-item
 * temporary root to the item id and sets mIsPdfDownloaded when a renamed PDF is found.
 * handleTaskStatusChange reads that flag to decide whether the PDF status and location fields are
 * written as well. The flag starts false and only onUnzipComplete sets it, so until a PDF has been
 * found, events update only the regular fields.
 */
package com.galladex.android.apps.mobile.core.service.task.custdoc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.service.task.DownloadUnzipEncryptTask;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.core.service.task.TaskServiceListener;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.database.facade.CustomizedDocsFacade;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.util.FilePathUtil;
import com.galladex.android.apps.mobile.util.FileUtils;
import com.galladex.android.apps.mobile.util.SLog;

import java.io.File;

public class DownloadCustDocZipTask extends DownloadUnzipEncryptTask {

	private boolean mIsPdfDownloaded;
	
	public DownloadCustDocZipTask(Context context,
			Bundle infoBundle,
			TaskStatusListener taskStatusListener,
			int serviceId,
			TaskServiceListener taskServiceListener) {
		
		super(context, infoBundle, taskStatusListener, serviceId, taskServiceListener);

	}
	
	protected boolean preProcess() {
		mDownloadUrl = mDownloadableItem.getUrlToDownloadZip();
		// Both the item id and the zip URL must be present for the task to go ahead.
		return mDownloadableItemId != null && mDownloadUrl != null;
	}

	@Override
	protected void setDownloadPathsForFileSize(long fileSize) {
		// The per-item root and the final root are keyed by the item id, while the temporary
		// directory depends only on the file size.
		mTempFilePathToMove 	= FilePathUtil.NewFilePathBuilder.tempDownloadRootFilePathWithBytesAvailable(mContext, "" + mDownloadableItem.getId(), fileSize);
		mTempFilePath 			= FilePathUtil.NewFilePathBuilder.tempDownloadDirectoryWithBytesAvailable(mContext, fileSize);
		mFinalFilePath 			= FilePathUtil.NewFilePathBuilder.rootFilePathForEncryptedAssetBytesAvailable(mContext, "" + mDownloadableItem.getId(), fileSize);
	}
	
	@Override
	public boolean onUnzipComplete() {
		
		// A cancel request before renaming returns false and leaves the extracted names unchanged.
		if ( mIsCanceled ) {
			return false;
		}

		// Now we have to rename the downloaded file..
		File contentDir = new File(mTempFilePathToMove);
		File[] files = contentDir.listFiles();
		String newFilePath;
		String extension ;
		// Every plain file at the top level is renamed to the item id plus its own extension, e.g.
		// with id 42, "brochure.pdf" becomes "42.pdf"; subdirectories are left alone.
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isDirectory()) {
				extension = FileUtils.getFileExtension(files[i]);
				newFilePath = files[i].getParentFile().getAbsolutePath()
						+ File.separator + mDownloadableItemId + (extension != null ? "." + extension : "");
				File file = new File(newFilePath);
				files[i].renameTo(file);
				//Set status for pdf /non pdf download.
				if( "pdf".equalsIgnoreCase(extension) && file.exists() ) {
					mIsPdfDownloaded = true;
				}
			}
		}

		// Returns true whenever the task was not canceled, whatever the renames did.
		return true;
	}
	
	@Override
	protected void handleTaskStatusChange(TaskEvent taskStatusEvent) {

		curTaskStatus = taskStatusEvent; // set event
		boolean updateStatusInDB = true;
		switch (taskStatusEvent.getProgressStatus()) {
		case COMPLETED:

			// For a PDF, the final root path itself, not its parent, becomes the PDF location, and
			// the regular location and status below are set in either case.
			if (mIsPdfDownloaded) {
				((CustomizedDocument) mDownloadableItem).cachedFileLocationPdf = this.mFinalFilePath;
				((CustomizedDocument) mDownloadableItem).downloadStatusPdf = taskStatusEvent.getProgressStatus();
			}
			mDownloadableItem.setCachedFileLocation(this.mFinalFilePath);
			mDownloadableItem.setDownloadStatus(taskStatusEvent.getProgressStatus());
			break;

		// We are using same set of status to manage pdf and
		// fullMedia download with 2 different status variable
		// So handling overall status here...
		case STARTING:
			// STARTING always sets the regular status and also sets the PDF status when a PDF was
			// found.
			if (mIsPdfDownloaded) {
				((CustomizedDocument) mDownloadableItem).downloadStatusPdf = taskStatusEvent.getProgressStatus();
			}
			mDownloadableItem.setDownloadStatus(taskStatusEvent.getProgressStatus());
			break;
		case CANCELING:
			SLog.log(Log.DEBUG, "DownloadTask", "Canceling Download");
			// CANCELING and CANCELED write just one field: the PDF status when a PDF was found,
			// otherwise the regular status.
			if (mIsPdfDownloaded) {
				((CustomizedDocument) mDownloadableItem).downloadStatusPdf = taskStatusEvent.getProgressStatus();
			}
			else {
				mDownloadableItem.setDownloadStatus(taskStatusEvent
						.getProgressStatus());
			}
			break;
		case CANCELED:
			SLog.log(Log.DEBUG, "DownloadTask", "Download Cancelled");
			if (mIsPdfDownloaded) {
				((CustomizedDocument) mDownloadableItem).downloadStatusPdf = taskStatusEvent.getProgressStatus();
			}
			else {
				mDownloadableItem.setDownloadStatus(taskStatusEvent
						.getProgressStatus());
			}
			break;
		case INPROGRESS:
			updateStatusInDB = false; // dont need to update db every time for
										// this case
			break;
		// Other statuses, such as ERROR, change no field but are still saved.
		default:
			break;
		}

		if (updateStatusInDB) {
			SLog.log(Log.DEBUG, "DownloadCustDocFileTask", "Updating stat in db");
			// update status in db
			updateDownloadableItemInDB();
		}
		// The listener is told of every event, after any database write.
		mTaskStatusListener.taskStatusChanged(mTaskUniqueId, taskStatusEvent);
	}

	@Override
	protected void updateDownloadableItemInDB() {
		// A new facade is made for each save, and it is given the application instance rather than
		// the task's context.
		CustomizedDocsFacade facade = new CustomizedDocsFacade();
		facade.saveOrUpdateCustomizedDoc(SavoApplication.getInstance(), (CustomizedDocument)mDownloadableItem);
	}
}
