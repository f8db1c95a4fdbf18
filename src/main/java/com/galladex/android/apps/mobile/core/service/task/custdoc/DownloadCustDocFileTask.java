/*
 * Downloads and encrypts one file for a customized document, either its PDF rendition or its
 * regular content depending on the task's download type, and records the outcome on the document
 * and in the database. The constructor fixes the mode once, and that flag then picks the URL in
 * preProcess, the type name used in the file paths, and which status and location fields
 * handleTaskStatusChange writes. Every event except INPROGRESS is saved through
 * CustomizedDocsFacade before the status listener is told of it.
 */
package com.galladex.android.apps.mobile.core.service.task.custdoc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.service.DownloadType;
import com.galladex.android.apps.mobile.core.service.task.DownloadEncryptTask;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.core.service.task.TaskServiceListener;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.database.facade.CustomizedDocsFacade;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.util.FilePathUtil;
import com.galladex.android.apps.mobile.util.SLog;

import java.io.File;

public class DownloadCustDocFileTask extends DownloadEncryptTask {

	private boolean mDownloadAsPdf;
	
	public DownloadCustDocFileTask(Context context,
			Bundle infoBundle,
			TaskStatusListener taskStatusListener,
			int serviceId,
			TaskServiceListener taskServiceListener) {
		
		super(context, infoBundle, taskStatusListener, serviceId, taskServiceListener);
		// Read right after super(), so only a value the base constructor has already set counts;
		// any value other than PDF selects the regular content.
		mDownloadAsPdf = mDownloadType == DownloadType.PDF;
	}
	
	protected boolean preProcess() {
		
		mDownloadUrl = mDownloadAsPdf ? ((CustomizedDocument)mDownloadableItem).getPDFFileDownloadUrl() : mDownloadableItem.getUrlToDownload();
		// Both the item id and the chosen URL must be present, otherwise there is nothing to
		// download.
		return mDownloadableItemId != null && mDownloadUrl != null;
	}
	
	@Override
	protected void setDownloadPathsForFileSize(long fileSize) {
		
	    String contentDocTypeNameStr;
	    // PDF mode always uses the literal "pdf" as type name, otherwise the document's DocType
	    // string is used, e.g. id 42 in PDF mode builds all three paths from "42" and "pdf".
	    if( mDownloadAsPdf ) {
	    	contentDocTypeNameStr = "pdf";
	    }
		else {
			Document document = ((Document)mDownloadableItem);
			contentDocTypeNameStr = document.DocType;
		}

		String fileName = "" + mDownloadableItem.getId();
		mTempFilePathToMove 	= FilePathUtil.NewFilePathBuilder.tempDownloadRawFilePathWithBytesAvailable(mContext, fileName,  contentDocTypeNameStr, fileSize);
		mTempFilePath 			= FilePathUtil.NewFilePathBuilder.tempDownloadRawFilePathWithBytesAvailable(mContext, fileName, contentDocTypeNameStr, fileSize);
		mFinalFilePath 			= FilePathUtil.NewFilePathBuilder.rawFilePathForEncryptedAssetWithBytesAvailable(mContext, fileName,  contentDocTypeNameStr, fileSize);
	}
	
	@Override
	protected void handleTaskStatusChange(TaskEvent taskStatusEvent) {
		
		// Stored first so getCurrentTaskStatus returns this event even while the database write
		// below is still running.
		curTaskStatus = taskStatusEvent; // set event
		boolean updateStatusInDB = true;
		switch (taskStatusEvent.getProgressStatus()) {
		case COMPLETED:
			// The saved location is the parent directory of the final encrypted file, not the file
			// path itself.
			File mediaFile = new File(this.mFinalFilePath);
			String cachedFileLocation = mediaFile.getParent();
			if( mDownloadAsPdf ) {
		    	((CustomizedDocument)mDownloadableItem).cachedFileLocationPdf = cachedFileLocation;
		    	((CustomizedDocument)mDownloadableItem).downloadStatusPdf = taskStatusEvent.getProgressStatus();			    	
		    }
		    else {
		    	mDownloadableItem.setCachedFileLocation(cachedFileLocation);
		    	mDownloadableItem.setDownloadStatus(taskStatusEvent.getProgressStatus());			    	
		    }
			
			// Reset to -1 on completion in both modes.
			mDownloadableItem.setStartingBytesEncrypted(-1);
			break;

		// We are using same set of status to manage pdf and
		// fullMedia download with 2 different status variable
		// So handling overall status here...
		case STARTING:
			// STARTING, CANCELING and CANCELED each write only the status field of the active
			// mode, leaving the other mode's status as it was.
			if( mDownloadAsPdf ) {
			    	((CustomizedDocument)mDownloadableItem).downloadStatusPdf = taskStatusEvent.getProgressStatus();
			 }
			 else {
			    	mDownloadableItem.setDownloadStatus(taskStatusEvent.getProgressStatus());
			 }
			break;
		case CANCELING:
			SLog.log(Log.DEBUG, "DownloadTask", "Canceling Download");
			if( mDownloadAsPdf ) {
		    	((CustomizedDocument)mDownloadableItem).downloadStatusPdf = taskStatusEvent.getProgressStatus();
		    }
		    else {
		    	mDownloadableItem.setDownloadStatus(taskStatusEvent.getProgressStatus());
		    }
			break;
		case CANCELED:
			SLog.log(Log.DEBUG, "DownloadTask", "Download Cancelled");
			if( mDownloadAsPdf ) {
		    	((CustomizedDocument)mDownloadableItem).downloadStatusPdf = taskStatusEvent.getProgressStatus();
		    }
		    else {
		    	mDownloadableItem.setDownloadStatus(taskStatusEvent.getProgressStatus());
		    }
			break;
		case INPROGRESS:
			updateStatusInDB = false; // dont need to update db every time for this case
			break;
		// Other statuses, such as ERROR or NOPERMISSION, change no field but are still saved to
		// the database.
		default:
			break;
		}

		if( updateStatusInDB ) {
			SLog.log(Log.DEBUG, "DownloadCustDocFileTask", "Updating stat in db");
			// update status in db
			updateDownloadableItemInDB();
		}
		// The listener is called for every event, after any database write.
		mTaskStatusListener.taskStatusChanged(mTaskUniqueId, taskStatusEvent);
	}
	
	@Override
	protected void updateDownloadableItemInDB() {
		// A new facade is made for each save, and it is given the application instance rather than
		// the task's context.
		CustomizedDocsFacade facade = new CustomizedDocsFacade();
		facade.saveOrUpdateCustomizedDoc(SavoApplication.getInstance(), (CustomizedDocument) mDownloadableItem);
	}
}
