package com.galladex.android.apps.mobile.core.service.task.kit;

import android.content.Context;
import android.os.Bundle;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.DownloadHelper;
import com.galladex.android.apps.mobile.core.service.task.DownloadUnzipEncryptTask;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.core.service.task.TaskServiceListener;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.database.facade.RecommendedKitFacade;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DocumentType;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.util.FilePathUtil;
import com.galladex.android.apps.mobile.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * This handles the .zip download of an asset kit and prepares the assets inside it.
 * 
 */
public class DownloadAssetKitTask extends DownloadUnzipEncryptTask {

    public DownloadAssetKitTask(Context context, Bundle args, TaskStatusListener taskStatusListener, int parentTaskId, TaskServiceListener taskServiceListener) {
        super(context, args, taskStatusListener, parentTaskId, taskServiceListener);
    }

    /**
     * Fills in the kit's asset list from the DB when the passed model has none; stops if the kit
     * is not in the DB or has no download URL.
     */
    @Override
    protected boolean preProcess() {
        boolean canProceed = true;
        RecommendedKit recommendedKit = (RecommendedKit) mDownloadableItem;
        if (recommendedKit.Assets == null || recommendedKit.Assets.size() == 0) {
            // get the kit model for this kit ID from the DB
            RecommendedKitFacade facade = new RecommendedKitFacade();
            RecommendedKit assetKit = facade.getAssetKitItem(mContext, recommendedKit.getUniqueId());
            if (assetKit == null) {
                canProceed = false;
            }
            else {
                // A fresh list is used so the copy does not share the DB model's list.
                recommendedKit.Assets = new ArrayList<Document>();
                recommendedKit.Assets.addAll(assetKit.Assets);
            }
        }
        mDownloadUrl = mDownloadableItem.getUrlToDownload();
        if (mDownloadUrl == null) {
            canProceed = false;
        }
        return canProceed;
    }

    @Override
    protected void setDownloadPathsForFileSize(long size) {
        // The temp path and the move source are the same kit root; the final path is the encrypted
        // kit directory for this id.
        mTempFilePath = FilePathUtil.NewFilePathBuilder.tempDownloadRootFilePathForAssetKitWithBytesAvailable(mContext, mDownloadableItem.getId(), size);
        mTempFilePathToMove = FilePathUtil.NewFilePathBuilder.tempDownloadRootFilePathForAssetKitWithBytesAvailable(mContext, mDownloadableItem.getId(), size);
        mFinalFilePath = FilePathUtil.NewFilePathBuilder.getEncryptedAssetKitDirWithBytesAvailable(mContext, mDownloadableItemId, size);
    }

    /**
     * Each top-level directory in the unzipped kit is one keynote attachment, named by its key id.
     */
    @Override
    public boolean onUnzipComplete() {
        if (mIsCanceled) {
            return false;
        }
        /*
         * 1. extract the files from tempdownload dir 2. rename the keynote attachment by key id
         */
        File root = new File(mTempFilePathToMove);
        // listFiles() returns null if the root is missing or not a directory, which would throw
        // here.
        for (File fileOrDir : root.listFiles()) {
            if (fileOrDir.isDirectory()) {
                // this directory is a keynote attachment.
                // rename the key directory
                // get the first file in it for extension
                for (File addDirFile : fileOrDir.listFiles()) {
                    if (!addDirFile.isDirectory()) {
                        // rename this file to keyid - this will not be a part of html file for sure
                        // Takes everything from the last dot, so "a.b.pdf" gives ".pdf"; a name
                        // with no dot gets no extension.
                        String extension = FileUtils.getFileExtension(addDirFile);
                        File renameTo = new File(addDirFile.getParentFile(), fileOrDir.getName() + (extension != null ? "." + extension : ""));
                        addDirFile.renameTo(renameTo);
                        // Only the first plain file is renamed; nested directories such as html5
                        // are skipped.
                        break;
                    }
                }
                // now lets change the name of the html file
                renameHtmlFileForAsset(fileOrDir);
                // Now add a _ to the keynote attachment dir name.
                String newDirName = fileOrDir.getAbsolutePath() + "_";
                File renameDir = new File(newDirName);
                fileOrDir.renameTo(renameDir);
            }
        }
        return true;
    }

    /**
     * Renames the first .html file inside the dir's "html5" subfolder (any case) to <dir
     * name>.html; other html5 folders are not searched.
     */
    private void renameHtmlFileForAsset(File dir) {
        if (!dir.isDirectory()) {
            return;
        }
        File[] allFiles = dir.listFiles();
        for (File f : allFiles) {
            if (!f.getName().equalsIgnoreCase("html5") || !f.isDirectory()) {
                continue;
            }
            // now lets look into dir
            for (File child : f.listFiles()) {
                String ext = FileUtils.getFileExtension(child);
                if (ext != null && ext.equals("html")) {
                    File rename = new File(f, dir.getName() + ".html");
                    child.renameTo(rename);
                    return;
                }
            }
            return;
        }
    }

    /**
     * For each asset, documents get their cached location inside the kit, while MMVIDEO and
     * MMAUDIO assets start their own separate download.
     */
    @Override
    protected void postProcess() {
        super.postProcess();
        try {
            if (wasExecSuccessful) {
                // Set the cached file location value now for all Documents in the Recommended Kit.
                RecommendedKit assetKit = (RecommendedKit) mDownloadableItem;
                ArrayList<Document> assets = new ArrayList<Document>();
                Document asset = null;
                for (int i = 0; i < assetKit.Assets.size(); i++) {
                    asset = assetKit.Assets.get(i);
                    if (asset.getType() != DocumentType.MMVIDEO && asset.getType() != DocumentType.MMAUDIO) {
                        asset.setCachedFileLocation(FilePathUtil.RelativePathResolver.rootFilePathForEncryptedAssetInKit(mFinalFilePath, asset.getId()));
                        asset.setDownloadStatus(DownloadProgressStatus.COMPLETED);
                        assets.add(asset);
                    }
                    else {
                        // The kit is marked COMPLETED and saved again for every media asset found,
                        // before that asset's download starts.
                        assetKit.downloadProgressStatus = DownloadProgressStatus.COMPLETED;
                        assetKit.setCachedFileLocation(mFinalFilePath);
                        updateDownloadableItemInDB();
                        DownloadHelper.getInstance().startDownload(asset);
                    }
                }
                PresentationKitFacade facade = new PresentationKitFacade();
                // All non-media assets are written in one batch after the loop.
                facade.addOrUpdateAssetsInsideKit(SavoApplication.getInstance(), assets);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleTaskStatusChange(TaskEvent mTaskEvent) {
        // The kit row is deleted before the parent reports the status, so listeners see ERROR or
        // CANCELED only after it is gone.
        if (mTaskEvent != null
                && (mTaskEvent.getProgressStatus() == DownloadProgressStatus.ERROR || mTaskEvent.getProgressStatus() == DownloadProgressStatus.CANCELED)) {
            // asset kit failed or was canceled, so lets remove that kit from the DB.
            PresentationKitFacade facade = new PresentationKitFacade();
            facade.deletePresentationKitOnly(SavoApplication.getInstance(), mDownloadableItemId);
        }
        super.handleTaskStatusChange(mTaskEvent);
    }
}
