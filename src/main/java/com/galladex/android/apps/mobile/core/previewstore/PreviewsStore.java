package com.galladex.android.apps.mobile.core.previewstore;

import android.content.Context;

import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.Previews;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.util.FilePathUtil;
import com.galladex.android.apps.mobile.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps previews in one file per document, named by document id, either under a kit's previews
 * folder or beside the document's cached file.
 */
public class PreviewsStore {

    public static String PREVIEWS_FILE_EXTENSION = "previews";

    /**
     * Writes the previews for all the documents inside the recommended kits.
     *
     * @param context
     * @param recommendedKits
     */
    public void writePreviewsForDocumentsInsideKits(Context context, ArrayList<RecommendedKit> recommendedKits) {

        // The whole kits previews folder is wiped first, so previews for kits or documents no
        // longer in the list do not survive a rewrite.
        File previewStoreFolderForDocumentsInsideKits = new File(
                FilePathUtil.NewFilePathBuilder
                        .getPreviewsFolderPathForDocumentsInsideRecommendedKit(context)
        );

        // Delete previews store folder if it exists
        if (previewStoreFolderForDocumentsInsideKits.exists()) {
            FileUtil.deleteFileRecursive(previewStoreFolderForDocumentsInsideKits);
        }

        // Null or empty kit lists still leave the folder deleted, clearing every stored kit
        // preview.
        if (recommendedKits != null && recommendedKits.size() > 0) {
            for (RecommendedKit recommendedKit : recommendedKits) {
                if (recommendedKit.Assets != null && recommendedKit.Assets.size() > 0) {
                    for (Document document : recommendedKit.Assets) {
                        if (document.isPreviewPresent()) {
                            writePreviewsForDocumentInsideKit(context, recommendedKit, document);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the previews for all the downloaded documents inside the kit.
     *
     * @param context
     * @param kit
     */
    public void writePreviewsForDownloadedDocumentsInsideKit(Context context, RecommendedKit kit) {
        // Throws NullPointerException if kit.Assets is null, unlike the guarded loop above. A
        // missing kit previews file overwrites document.Previews with null, which then skips the
        // write below when isPreviewPresent reports no previews.
        for (Document document : kit.Assets) {
            // Set previews object in the document from inside the kit
            document.Previews = readPreviewsForDocumentInsideKit(context, kit, document);
            // Write previews for downloaded document
            writePreviewsForDownloadedDocument(document);
        }
    }

    /**
     * Writes previews for the downloaded document. Previews are written under cached file location
     * of the document.
     *
     * @param document
     */
    public void writePreviewsForDownloadedDocument(Document document) {
        // Check if there is cached location
        if (document.getCachedFileLocation() != null && document.isPreviewPresent()) {
            // Nothing is written when the document has no cached location, so a later read for it
            // returns null.
            File previewStoreFile = new File(
                    document.getCachedFileLocation(),
                    getPreviewsFileNameForDocument(document)
            );
            PreviewsWriter previewWriter = new PreviewsWriter();
            previewWriter.writePreviewsToFile(document.Previews, previewStoreFile);
        }
    }

    /**
     * Reads previews for the downloaded document. Reads previews from the cached file location of
     * the document, if they are available.
     *
     * @param document
     * @return
     */
    public Previews[] readPreviewsForDownloadedDocument(Document document) {
        Previews[] previews = null;

        // The file's existence is not checked here; a missing file shows up as a logged
        // FileNotFoundException and a null result.
        if (document.getCachedFileLocation() != null) {
            File previewsStoreFile = new File(
                    document.getCachedFileLocation() + File.separator +
                            getPreviewsFileNameForDocument(document)
            );

            PreviewsReader previewsReader = new PreviewsReader();
            previews = previewsReader.readPreviewsFromFile(previewsStoreFile);
        }

        return previews;
    }

    /**
     * Reads previews for document which is inside a kit.
     *
     * @param context
     * @param kit
     * @param document
     * @return
     */
    public Previews[] readPreviewsForDocumentInsideKit(Context context, RecommendedKit kit, Document document) {
        Previews[] previews = null;

        File previewsFile = new File(
                FilePathUtil.NewFilePathBuilder.getPreviewsFolderForRecommendedKit(
                        context,
                        kit.getUniqueId()
                ),
                getPreviewsFileNameForDocument(document)
        );

        if (previewsFile.exists()) {
            PreviewsReader previewsReader = new PreviewsReader();
            previews = previewsReader.readPreviewsFromFile(previewsFile);
        }

        return previews;
    }

    /**
     * Writes previews for documents which are inside a kit under the previews folder of the kit.
     *
     * @param context
     * @param recommendedKit
     * @param document
     */
    private void writePreviewsForDocumentInsideKit(Context context, RecommendedKit recommendedKit, Document document) {
        File previewsStoreFolderForKit = new File(
                FilePathUtil.NewFilePathBuilder
                        .getPreviewsFolderForRecommendedKit(context, recommendedKit.getUniqueId())
        );

        // mkdirs is needed because the parent folder may have just been deleted by
        // writePreviewsForDocumentsInsideKits.
        if (!previewsStoreFolderForKit.exists()) {
            previewsStoreFolderForKit.mkdirs();
        }

        File previewsFile = new File(previewsStoreFolderForKit, getPreviewsFileNameForDocument(document));

        PreviewsWriter previewsWriter = new PreviewsWriter();
        previewsWriter.writePreviewsToFile(document.Previews, previewsFile);
    }

    /**
     * Returns the previews file name for the document.
     *
     * @param document
     * @return File name
     */
    private String getPreviewsFileNameForDocument(Document document) {
        // Two documents with the same id share one file within a folder, so the last one written
        // wins.
        return document.getId() + "." + PreviewsStore.PREVIEWS_FILE_EXTENSION;
    }
}
