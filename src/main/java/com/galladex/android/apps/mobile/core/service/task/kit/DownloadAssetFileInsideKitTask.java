/*
 * Downloads a single asset file that belongs to a presentation kit and saves it as an asset inside
 * that kit. The parent kit is looked up once in the constructor, using the document's kit id.
 * setDownloadPathsForFileSize then uses that kit's id to build the temporary and final paths, so
 * the kit must already be in the database when this task is created.
 */
package com.galladex.android.apps.mobile.core.service.task.kit;

import android.content.Context;
import android.os.Bundle;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.service.task.TaskServiceListener;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.core.service.task.asset.DownloadAssetFileTask;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DocumentType;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.util.FilePathUtil;

/**
 * This task handles download of single asset files (not inside a ZIP file)
 * that belong to a presentation kit.
 * 
 */
public class DownloadAssetFileInsideKitTask extends DownloadAssetFileTask {

    /**
     * Owning kit. Its id keys every path built in setDownloadPathsForFileSize, so a missing kit
     * breaks path building.
     */
    private final RecommendedKit parentKit;

    public DownloadAssetFileInsideKitTask(Context context, Bundle args, TaskStatusListener taskStatusListener,
            int parentTaskId, TaskServiceListener taskServiceListener) {
        super(context, args, taskStatusListener, parentTaskId, taskServiceListener);
        PresentationKitFacade facade = new PresentationKitFacade();
        // The downloadable item is cast to Document, so this task only works for document items
        // whose assetKitId points to a downloaded kit.
        parentKit = facade.getDownloadedRecommendedKit(mContext, ((Document) mDownloadableItem).assetKitId);
    }

    @Override
    protected void setDownloadPathsForFileSize(long size) {
        // Multimedia types are stored under a plain media extension: MMAUDIO becomes MP3 and
        // MMVIDEO becomes MP4. Every other type keeps its own enum name.
        DocumentType type = ((Document) mDownloadableItem).getType();
        if (type == DocumentType.MMAUDIO) {
            type = DocumentType.MP3;
        }
        else if (type == DocumentType.MMVIDEO) {
            type = DocumentType.MP4;
        }
        // The enum constant's name is the extension, so an MP3 document gets the extension "MP3".
        String extension = type.name();
        // The move-from path and the temp path are built from the same arguments, both keyed by
        // kit id and asset id. The numeric ids are turned into strings by appending an empty
        // string.
        mTempFilePathToMove = FilePathUtil.NewFilePathBuilder.tempDownloadRawFilePathWithBytesAvailable(mContext, parentKit.getId() + "", mDownloadableItem.getId()
                + "", extension, size);
        mTempFilePath = FilePathUtil.NewFilePathBuilder.tempDownloadRawFilePathWithBytesAvailable(mContext, parentKit.getId() + "", mDownloadableItem.getId() + "",
                extension, size);
        // The final path follows the encrypted-asset-inside-kit layout and takes the kit id
        // without string conversion.
        mFinalFilePath = FilePathUtil.NewFilePathBuilder.rawFilePathForEncryptedAssetInsideKitWithBytesAvailable(mContext, parentKit.getId(), mDownloadableItem.getId()
                + "", extension, size);
    }

    @Override
    protected void updateDownloadableItemInDB() {
        PresentationKitFacade facade = new PresentationKitFacade();
        // The document is recorded as an asset of its kit rather than as a standalone download.
        facade.addOrUpdateAssetInsideKit(SavoApplication.getInstance(), (Document) mDownloadableItem);
    }

}
