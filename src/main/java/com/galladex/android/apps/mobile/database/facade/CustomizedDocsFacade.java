/*
 * Maps CustomizedDocument models to and from DownloadedCustDocuments rows and reads, saves,
 * deletes and repairs those rows through the shared DaoSession. Lookups and single deletes match
 * on the asset id and act only on the first matching row. Batch deletion runs in one transaction,
 * and it can be queued on the shared serial executor with a weakly held callback. Most methods
 * catch any exception, print it and return normally, so callers see a null result or nothing
 * changed rather than an error.
 */
package com.galladex.android.apps.mobile.database.facade;

import android.content.Context;
import android.os.AsyncTask;

import com.galladex.android.apps.mobile.core.SavoWeakReference;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.database.dao.DownloadedCustDocumentsDao;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedCustDocuments;
import com.galladex.android.apps.mobile.database.modelmapper.CustomizedDocMapper;
import com.galladex.android.apps.mobile.model.CustomizedDocument;

import java.util.ArrayList;
import java.util.List;

public class CustomizedDocsFacade extends AbstractFacade {

    public void saveOrUpdateCustomizedDoc(Context context, CustomizedDocument customizedDoc) {
        // insertOrReplace overwrites any stored row with the same key as the mapped document, so
        // saving the same document twice updates it rather than duplicating it.
        getSessionDao(context).getDownloadedCustDocumentsDao().insertOrReplace(CustomizedDocMapper.getDownloadedCustomizedDoc(customizedDoc));
    }

    public ArrayList<CustomizedDocument> getDownloadedCustomziedDocs(Context context){
        ArrayList<CustomizedDocument> customizedDocs = new ArrayList<CustomizedDocument>();
        // Every stored row is loaded and mapped. An empty table gives an empty list, never null.
        List<DownloadedCustDocuments> downloadedCustDocuments = getSessionDao(context).getDownloadedCustDocumentsDao().loadAll();
        for (DownloadedCustDocuments downloadedCustDocs : downloadedCustDocuments){
            customizedDocs.add(CustomizedDocMapper.getCustomizedDoc(downloadedCustDocs));
        }
        return customizedDocs;
    }

    public CustomizedDocument getDownloadedCustomizedDocument(Context context, final String assetId) {
        CustomizedDocument customizedDoc = null;
        try {
            // Returns the mapped first row whose AssetId equals assetId, or null when nothing
            // matches or when the query or mapping throws.
            List<DownloadedCustDocuments> downloadedCustDocsList = getSessionDao(context).getDownloadedCustDocumentsDao().queryBuilder().where(DownloadedCustDocumentsDao.Properties.AssetId.eq(assetId)).list();
            if(downloadedCustDocsList != null && !downloadedCustDocsList.isEmpty()){
                customizedDoc = CustomizedDocMapper.getCustomizedDoc(downloadedCustDocsList.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customizedDoc;
    }

    public void deleteCustomizedDocument(Context context, String assetId) {
        try {
            DownloadedCustDocumentsDao downloadedCustDocsDao = getSessionDao(context).getDownloadedCustDocumentsDao();
            // Only the first row with this asset id is deleted; any further rows sharing the id
            // stay in the table.
            List<DownloadedCustDocuments> downloadedCustDocsList = downloadedCustDocsDao.queryBuilder().where(DownloadedCustDocumentsDao.Properties.AssetId.eq(assetId)).list();
            if(downloadedCustDocsList != null && !downloadedCustDocsList.isEmpty()){
                DownloadedCustDocuments docToDelete = downloadedCustDocsList.get(0);
                if (docToDelete != null) {
                    downloadedCustDocsDao.delete(docToDelete);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    public void deleteCustomizedDocuments(Context context, ArrayList<CustomizedDocument> customizedDocs) {
        try {
            ArrayList<DownloadedCustDocuments> downloadedCustDocs = null;
            if(customizedDocs != null){
                downloadedCustDocs = new ArrayList<DownloadedCustDocuments>();
                for(CustomizedDocument customizedDoc: customizedDocs){
                    // Each model is mapped to a fresh DAO entity, so the delete matches rows
                    // through the mapped entity's key rather than by re-querying the table.
                    downloadedCustDocs.add(CustomizedDocMapper.getDownloadedCustomizedDoc(customizedDoc));
                }
            }
            // deleteInTx removes the whole batch in one transaction; an exception is caught below
            // and only printed.
            getSessionDao(context).getDownloadedCustDocumentsDao().deleteInTx(downloadedCustDocs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    public void deleteCustomizedDocumentsAsync(final Context context, final ArrayList<CustomizedDocument> customizedDocs, IDatabaseOperationCallback<ArrayList<CustomizedDocument>> callback) {
        // The callback is held weakly, so a pending task does not keep it alive; if it has been
        // collected, the result is simply dropped.
        final SavoWeakReference<IDatabaseOperationCallback> ref = new SavoWeakReference<IDatabaseOperationCallback>(callback);
        AsyncTask<ArrayList<CustomizedDocument>, Void, ArrayList<CustomizedDocument>> task = new AsyncTask<ArrayList<CustomizedDocument>, Void, ArrayList<CustomizedDocument>>() {

            @Override
            protected ArrayList<CustomizedDocument> doInBackground(ArrayList<CustomizedDocument> ... deletedDocs) {
                deleteCustomizedDocuments(context, deletedDocs[0]);
                // The same list that was passed in is returned, whether or not the delete
                // succeeded, because deleteCustomizedDocuments swallows its errors.
                return deletedDocs[0];
            }

            @Override
            protected void onPostExecute(ArrayList<CustomizedDocument> result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread, so the callback fires there, and only
                // while the weak reference still holds it.
                if (ref != null && ref.isObjectValid()) {
                    ref.get().onDbOperationComplete(result);
                }
            }
        };
        // Queued on the one-thread executor, so this delete runs after any database task submitted
        // earlier to it.
        task.executeOnExecutor(AbstractFacade.sDbSerialExecutor, customizedDocs);
        return;
    }

    public void markAllPreviousOngoingDownloadsErrored(Context context){
        try {
            DownloadedCustDocumentsDao downloadedCustDocsDao = getSessionDao(context).getDownloadedCustDocumentsDao();
            // Selects rows where either the main or the PDF download state is STARTING, INPROGRESS
            // or CANCELING. For example, a row with DownloadState INPROGRESS and a finished PDF
            // state is selected, and only its main state becomes ERROR.
            List<DownloadedCustDocuments> downloadedCustDocsList = downloadedCustDocsDao.queryBuilder().whereOr(
                                                                                    DownloadedCustDocumentsDao.Properties.DownloadState.eq(DownloadProgressStatus.STARTING.getValue()),
                                                                                        DownloadedCustDocumentsDao.Properties.DownloadState.eq(DownloadProgressStatus.INPROGRESS.getValue()),
                                                                                        DownloadedCustDocumentsDao.Properties.DownloadState.eq(DownloadProgressStatus.CANCELING.getValue()),
                                                                                        DownloadedCustDocumentsDao.Properties.DownloadStatePdf.eq(DownloadProgressStatus.STARTING.getValue()),
                                                                                        DownloadedCustDocumentsDao.Properties.DownloadStatePdf.eq(DownloadProgressStatus.INPROGRESS.getValue()),
                                                                                        DownloadedCustDocumentsDao.Properties.DownloadStatePdf.eq(DownloadProgressStatus.CANCELING.getValue())).list();
            if(downloadedCustDocsList != null && !downloadedCustDocsList.isEmpty()){
                for(DownloadedCustDocuments docToUpdate : downloadedCustDocsList ){
                    // The main state and the PDF state are each checked, and whichever is stuck is
                    // changed.
                    if((DownloadProgressStatus.getDownloadStatus(docToUpdate.getDownloadState()) == DownloadProgressStatus.STARTING)
                            || (DownloadProgressStatus.getDownloadStatus(docToUpdate.getDownloadState()) == DownloadProgressStatus.INPROGRESS)
                            || (DownloadProgressStatus.getDownloadStatus(docToUpdate.getDownloadState()) == DownloadProgressStatus.CANCELING)){
                        docToUpdate.setDownloadState(DownloadProgressStatus.ERROR.getValue());
                    }
                    if((DownloadProgressStatus.getDownloadStatus(docToUpdate.getDownloadStatePdf()) == DownloadProgressStatus.STARTING)
                            || (DownloadProgressStatus.getDownloadStatus(docToUpdate.getDownloadStatePdf()) == DownloadProgressStatus.INPROGRESS)
                            || (DownloadProgressStatus.getDownloadStatus(docToUpdate.getDownloadStatePdf()) == DownloadProgressStatus.CANCELING)){
                        docToUpdate.setDownloadStatePdf(DownloadProgressStatus.ERROR.getValue());
                    }
                }
                // All modified rows are written back in one transaction; when nothing matched, no
                // update is issued.
                downloadedCustDocsDao.updateInTx(downloadedCustDocsList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }
}
