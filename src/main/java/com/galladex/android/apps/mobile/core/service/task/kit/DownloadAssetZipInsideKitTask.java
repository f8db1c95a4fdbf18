/*
 * Downloads a zipped asset that belongs to a presentation kit and unpacks it into a temporary
 * directory keyed by the parent kit and the asset. It then renames the unpacked content after the
 * asset id, with a final location under the parent kit's cached file location. The parent kit is
 * loaded once in the constructor from the document's kit id. After unzipping, onUnzipComplete
 * renames the first plain file at the top level, and renameHtmlFile renames the first html file
 * inside an html5 folder. A canceled task skips both steps.
 */
package com.galladex.android.apps.mobile.core.service.task.kit;

import android.content.Context;
import android.os.Bundle;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.service.task.TaskServiceListener;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.core.service.task.asset.DownloadAssetZipTask;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.util.FilePathUtil;
import com.galladex.android.apps.mobile.util.FileUtils;

import java.io.File;

public class DownloadAssetZipInsideKitTask extends DownloadAssetZipTask {

    public static final String PARENT_KIT_MODEL = "ParentKitModel";

    /**
     * Owning kit. Its id and cached file location feed every path built in
     * setDownloadPathsForFileSize.
     */
    private RecommendedKit parentKit;

    public DownloadAssetZipInsideKitTask(Context context, Bundle args, TaskStatusListener taskStatusListener, int parentTaskId,
            TaskServiceListener taskServiceListener) {
        super(context, args, taskStatusListener, parentTaskId, taskServiceListener);
        PresentationKitFacade facade = new PresentationKitFacade();
        parentKit = facade.getDownloadedRecommendedKit(mContext, ((Document) mDownloadableItem).assetKitId);
    }

    @Override
    protected void setDownloadPathsForFileSize(long size) {
        // The move-from directory is specific to this asset within the kit. The temp path, by
        // contrast, is the kit-level root keyed only by the kit id.
        mTempFilePathToMove = FilePathUtil.NewFilePathBuilder.tempDownloadRootPathForAssetInsideKitWithBytesAvailable(mContext, parentKit.getId(),
                mDownloadableItem.getId(), size);
        mTempFilePath = FilePathUtil.NewFilePathBuilder.tempDownloadRootFilePathForAssetKitWithBytesAvailable(mContext, parentKit.getId(), size);
        // The final path sits under the parent kit's cached file location, so the kit must already
        // have one recorded.
        mFinalFilePath = FilePathUtil.RelativePathResolver
                .rootFilePathForEncryptedAssetInKit(parentKit.getCachedFileLocation(), mDownloadableItem.getId());
    }

    @Override
    protected void updateDownloadableItemInDB() {
        PresentationKitFacade facade = new PresentationKitFacade();
        // The document is recorded as an asset inside its kit, not as a standalone download.
        facade.addOrUpdateAssetInsideKit(SavoApplication.getInstance(), (Document) mDownloadableItem);
    }

    /**
     * We have unzipped the folder. <br>
     * Rename the first unzipped file and the html file after the asset id.
     */
    @Override
    public boolean onUnzipComplete() {
        // Returning false right after a cancel means no files are renamed.
        if (mIsCanceled) {
            return false;
        }
        File root = new File(mTempFilePathToMove);
        File[] ls = root.listFiles();
        // Only the first non-directory entry, in listFiles order, is renamed. For example,
        // report.pdf becomes 42.pdf for asset id 42. Directories such as html5 are left for
        // renameHtmlFile.
        for (File fileOrDir : ls) {
            if (!fileOrDir.isDirectory()) {
                // A file name without a dot gets no extension here.
                String extension = FileUtils.getFileExtension(fileOrDir);
                File renameTo = new File(fileOrDir.getParentFile(), mDownloadableItem.getId() + (extension != null ? "." + extension : ""));
                fileOrDir.renameTo(renameTo);
                break;
            }
        }
        // now lets change the name of the html file
        renameHtmlFile();
        return true;
    }

    private void renameHtmlFile() {
        File dir = new File(mTempFilePathToMove);
        // this will list all the dirs in temp download folder.
        File[] allFiles = dir.listFiles();
        // Handles only the first directory named html5, matched case-insensitively. Within it,
        // only the first child whose extension is exactly "html" is renamed, to the asset id plus
        // ".html".
        for (File f : allFiles) {
            if (!f.getName().equalsIgnoreCase("html5") || !f.isDirectory()) {
                continue;
            }
            // now lets look into dir
            for (File child : f.listFiles()) {
                String ext = FileUtils.getFileExtension(child);
                if (ext != null && ext.equals("html")) {
                    File rename = new File(f, mDownloadableItem.getId() + ".html");
                    child.renameTo(rename);
                    return;
                }
            }
            return;
        }
    }
}
