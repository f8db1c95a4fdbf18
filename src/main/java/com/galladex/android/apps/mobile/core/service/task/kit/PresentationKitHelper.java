/*
 * Provides a lazily created shared instance that starts an encrypted asset copy. It packs the
 * document into a bundle and hands that bundle to the task manager.
 */
package com.galladex.android.apps.mobile.core.service.task.kit;

import android.os.Bundle;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.service.SavoTaskManager;
import com.galladex.android.apps.mobile.model.Document;

public class PresentationKitHelper {

    private static PresentationKitHelper kitHelperInstance;

    public static PresentationKitHelper getInstance() {
        if (kitHelperInstance == null) {
            kitHelperInstance = new PresentationKitHelper();
        }
        return kitHelperInstance;
    }

    private PresentationKitHelper() {
    }

    /**
     * This method exposes the service level api of copying the asset's encrypted file to a new location.<br>
     * 
     * @param document
     *            the asset to copy.
     */
    public void copyEncrytedAsset(Document document) {
        // The task itself runs wherever the task manager schedules it. This method only queues the
        // bundle.
        Bundle bundle = getCopyTaskAssetBundleForAsset(document);
        SavoTaskManager.getInstance(SavoApplication.getInstance()).processBundle(bundle);
    }

    private Bundle getCopyTaskAssetBundleForAsset(Document document) {
        Bundle bundle = new Bundle();
        // The task id key holds the document's unique id. The document itself goes under the key
        // that EncryptedAssetCopyTask reads in its constructor.
        bundle.putString("Task::KeyTaskId", document.getUniqueId());
        bundle.putSerializable(EncryptedAssetCopyTask.KEY_DOCUMENT_MODEL, document);
        return bundle;
    }
}
