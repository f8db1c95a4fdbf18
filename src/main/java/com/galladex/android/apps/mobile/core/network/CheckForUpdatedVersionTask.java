/*
 * Checks a list of downloaded documents against the server's document summaries, marks each one
 * retired, out of date or up to date, and saves it locally. onPreExecute starts one summary
 * request per document through the shared call manager and sizes a latch to the document count.
 * Each response or exception handler counts the latch down once, and doInBackground blocks on it
 * before deciding the result. Handlers record failures in the shared error field, and the listener
 * then gets the updated list on success or the error otherwise.
 */
package com.galladex.android.apps.mobile.core.network;

import android.os.AsyncTask;

import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.Asset;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DocumentSummary;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class CheckForUpdatedVersionTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Stays null when the list is null or empty, so doInBackground returns false at once and the
     * listener gets onFailure with whatever error holds, which is still null.
     */
    private CountDownLatch countDownLatch = null;
    private ArrayList<Document> documents = null;
    /**
     * Written by response handlers and read after the latch opens; the last handler to set it
     * wins, and any non-null value makes the task report failure.
     */
    private SavoError error = null;
    private ArrayList<ISavoAPIDataSource> documentApiDataSourceList = null;
    private UpdateVersionTaskListener taskListener = null;

    public UpdateVersionTaskListener getTaskListener() {
        return taskListener;
    }

    public void setTaskListener(UpdateVersionTaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public CheckForUpdatedVersionTask(ArrayList<Document> items) {
        documents = items;
        documentApiDataSourceList = new ArrayList<ISavoAPIDataSource>();
    }

    /**
     * cancel(true) interrupts the thread blocked on the latch, so onCancelled runs instead of
     * onPostExecute; stopping each data source also cancels its request and drops it from the call
     * manager.
     */
    public void cancelTasks() {
        cancel(true);
        if (documentApiDataSourceList != null && !documentApiDataSourceList.isEmpty()) {
            for (ISavoAPIDataSource datasource: documentApiDataSourceList) {
                SavoAPICallManager.getInstance().stopAPI(datasource);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (documents != null && !documents.isEmpty()) {
            // One count per document, so the wait ends only after every request has answered once,
            // either with a response or with an exception.
            countDownLatch = new CountDownLatch(documents.size());
            for (Document document: documents) {
                ISavoAPIDataSource documentApiDataSource = new DocumentSummaryApiDataSource(document.getId());
                documentApiDataSourceList.add(documentApiDataSource);
                SavoAPICallManager.getInstance().startAPI(documentApiDataSource);
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        boolean result = false;
        try {
            if (countDownLatch != null) {
                // Wait until every document summary request has answered
                countDownLatch.await();

                // True only when the latch reached zero and no handler recorded an error; a single
                // failed document makes the whole check fail.
                if (error == null) {
                    result = true;
                }
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            // Set so the cancel and post-execute callbacks can hand the listener a non-null error.
            this.error = SavoError.ERROR;
        }
        return result;
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        super.onCancelled(aBoolean);
        if (taskListener != null) {
            // A cancel without a recorded error is reported as the generic error.
            if (error == null) {
                error = SavoError.ERROR;
            }
            taskListener.onFailure(error);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (taskListener != null) {
            if (success) {
                taskListener.onSuccess(documents);
            } else {
                taskListener.onFailure(error);
            }
        }
    }

    private class DocumentSummaryResponse implements IProcessResponse<DocumentSummary> {

        @Override
        public void processResponse(DocumentSummary response) {
            // A null summary still counts down, otherwise doInBackground would wait forever for
            // this document.
            if (response == null) {
                countDownLatch.countDown();
                return;
            }

            DownloadedItemsFacade facade = new DownloadedItemsFacade();
            // Only documents with a stored local copy are touched; the local copy is matched
            // against the in-memory list with equals, and every match is updated and saved.
            Document downloadedItem = (Document)facade.getDownloadedItem(SavoApplication.getInstance(), response.getDocumentId());
            if (downloadedItem != null) {
                for (Document document : documents) {
                    if (document.equals(downloadedItem)) {
                        // Retired status takes priority over dates. Otherwise, a local date of the
                        // 1st against a server date of the 5th gives OUT_OF_DATE and moves the
                        // local date to the 5th; an equal or later local date gives UP_TO_DATE.
                        if (response.getDocumentStatus().equals(Asset.ASSET_STATUS_RETIRED)) {
                            document.setAssetStatus(Document.AssetStatus.ASSET_STATUS_RETIRED);
                            document.Status = Document.ASSET_STATUS_RETIRED;
                            document.ModifiedDate = response.getModifiedDate();
                        } else {
                            document.Status = Document.ASSET_STATUS_ACTIVE;
                            //Compare modified dates
                            if (document.ModifiedDate.compareTo(response.getModifiedDate()) < 0) {
                                document.setAssetStatus(Document.AssetStatus.ASSET_STATUS_OUT_OF_DATE);
                                document.ModifiedDate = response.getModifiedDate();
                            } else {
                                document.setAssetStatus(Document.AssetStatus.ASSET_STATUS_UP_TO_DATE);
                            }
                        }

                        DownloadedItemsFacade downloadedItemsFacade = new DownloadedItemsFacade();
                        downloadedItemsFacade.saveOrUpdateDownloadedItem(SavoApplication.getInstance(), document);
                    }
                }
            }

            countDownLatch.countDown();
        }

        @Override
        public void processException(Exception ex) {
            // When the shared exception handler reports it handled the exception, error is left
            // unchanged and the document does not fail the check.
            if (!SavoExceptionHandler.handleException(ex)) {
                if (ex instanceof SocketException || ex instanceof UnknownHostException)
                    error = SavoError.OFFLINE_ERROR;
                else
                    error = SavoError.ERROR;
            }
            countDownLatch.countDown();
        }

        @Override
        public void onPreExecute() {

        }
    }

    /**
     * For id 42 this gives documents/42/documentsummary, which RestClientFactory appends to the
     * API base URL with the current token.
     */
    private RestClient getAssetInfoRestClient(String documentId) {
        //Produces path - documents/{documentId}/documentsummary
        String controllerName = "documents/" + documentId + "/documentsummary";
        RestClient restClient = RestClientFactory.getApiRestClient(controllerName);

        return restClient;
    }

    private class DocumentSummaryApiDataSource implements ISavoAPIDataSource
    {
        String documentId;
        public DocumentSummaryApiDataSource(String id) {
            documentId = id;
        }

        @Override
        public RestClient getRestClient() {
            return getAssetInfoRestClient(documentId);
        }

        @Override
        public Class getResponseClassType() {
            return DocumentSummary.class;
        }

        @Override
        public IProcessResponse getResponseHandler() {
            // A fresh handler on each call; every instance shares this task's latch, document list
            // and error field.
            return new DocumentSummaryResponse();
        }

        @Override
        public boolean returnRawData() {
            return false;
        }
    }

    /**
     * Both callbacks are invoked from onPostExecute or onCancelled, so they run on the main
     * thread.
     */
    public static interface UpdateVersionTaskListener {
        void onSuccess(ArrayList<Document> list);
        void onFailure(SavoError errorType);
    }
}
