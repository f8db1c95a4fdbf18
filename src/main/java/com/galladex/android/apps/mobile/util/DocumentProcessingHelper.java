package com.galladex.android.apps.mobile.util;

import android.os.Handler;
import android.os.Looper;

import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.Savo;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.DocumentProcessingStatusInfo;
import com.galladex.android.apps.mobile.model.DocumentProcessingStatusInfo.DocumentProcessingStatusType;
import com.galladex.android.apps.mobile.model.DocumentProcessingStatusInfo.HtmlProcessingStatusType;

import java.util.Locale;

/**
 * Follows the server-side processing of one uploaded document by polling its processing status
 * until the document is processed or has errored, or until the time allowed has run out. Exactly
 * one of onDocumentProcessed, onDocumentProcessingErrored and onDocumentProcessingTimeout ends
 * the polling; onDocumentProcessing is reported for every answer that says it is still going.
 *
 * One helper follows one document; all callbacks come on the main thread.
 */
public class DocumentProcessingHelper {

    public interface DocumentProcessingListener {

        void onDocumentProcessed(int documentId);

        void onDocumentProcessing(int documentId);

        void onDocumentProcessingTimeout(int documentId);

        void onDocumentProcessingErrored(int documentId);
    }

    /**
     * Pause between the end of one status request and the start of the next.
     */
    private static final long POLL_INTERVAL_MILLIS = 5 * 1000;

    /**
     * Time allowed, counted from startProcessing, before the processing is reported as timed out.
     */
    private static final long PROCESSING_TIMEOUT_MILLIS = 3 * 60 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private int mDocumentId;
    private DocumentProcessingListener mListener;
    private DocumentProcessingStatusApiDataSource mApiDataSource;
    private boolean mIsFinished;

    private final Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            requestProcessingStatus();
        }
    };

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // A request still in flight is dropped so its answer cannot report a second outcome.
            if (mApiDataSource != null) {
                SavoAPICallManager.getInstance().stopAPI(mApiDataSource);
                mApiDataSource = null;
            }
            if (finish()) {
                mListener.onDocumentProcessingTimeout(mDocumentId);
            }
        }
    };

    /**
     * Starts polling the processing status of the document right away. Calling it again on the
     * same helper is ignored while a document is being followed.
     */
    public void startProcessing(final int documentId, final DocumentProcessingListener listener) {
        if (mListener != null && !mIsFinished) {
            return;
        }
        mDocumentId = documentId;
        mListener = listener;
        mIsFinished = false;

        mHandler.postDelayed(mTimeoutRunnable, PROCESSING_TIMEOUT_MILLIS);
        // Posted rather than called, so the API is always started from the main thread.
        mHandler.post(mPollRunnable);
    }

    private void requestProcessingStatus() {
        if (mIsFinished) {
            return;
        }
        mApiDataSource = new DocumentProcessingStatusApiDataSource();
        SavoAPICallManager.getInstance().startAPI(mApiDataSource);
    }

    private void scheduleNextPoll() {
        if (!mIsFinished) {
            mHandler.postDelayed(mPollRunnable, POLL_INTERVAL_MILLIS);
        }
    }

    /**
     * Marks the polling as ended and cancels the pending poll and timeout. Returns false when it
     * had already ended, so each outcome is reported once.
     */
    private boolean finish() {
        if (mIsFinished) {
            return false;
        }
        mIsFinished = true;
        mHandler.removeCallbacks(mPollRunnable);
        mHandler.removeCallbacks(mTimeoutRunnable);
        return mListener != null;
    }

    /**
     * The document is processed once its own processing has completed and, when HTML generation
     * is enabled for it, the HTML processing has finished too. A failed HTML generation still
     * leaves a usable document, so it does not count as an error.
     */
    private static boolean isProcessed(DocumentProcessingStatusInfo statusInfo) {
        if (statusInfo.getDocumentProcessingStatusType() != DocumentProcessingStatusType.DOCUMENT_PROCESSING_STATUS_COMPLETED) {
            return false;
        }
        if (!statusInfo.isHtmlGenerationEnabled()) {
            return true;
        }
        int htmlStatus = statusInfo.getHtmlProcessingStatusType();
        return htmlStatus == HtmlProcessingStatusType.HTML_PROCESSING_STATUS_COMPLETED
                || htmlStatus == HtmlProcessingStatusType.HTML_PROCESSING_STATUS_ERRORED;
    }

    private static boolean isErrored(DocumentProcessingStatusInfo statusInfo) {
        return statusInfo.getDocumentProcessingStatusType() == DocumentProcessingStatusType.DOCUMENT_PROCESSING_STATUS_ERRORED;
    }

    private class DocumentProcessingStatusApiDataSource implements ISavoAPIDataSource {

        @Override
        public RestClient getRestClient() {
            // Locale.US keeps the id in ASCII digits whatever the device language.
            return RestClientFactory.getApiRestClient(String.format(Locale.US, Savo.API_DOCUMENT_PROCESSING, mDocumentId));
        }

        @Override
        public Class getResponseClassType() {
            return DocumentProcessingStatusInfo.class;
        }

        @Override
        public IProcessResponse getResponseHandler() {
            return new DocumentProcessingStatusResponse(this);
        }

        @Override
        public boolean returnRawData() {
            return false;
        }
    }

    private class DocumentProcessingStatusResponse implements IProcessResponse<DocumentProcessingStatusInfo> {

        private final ISavoAPIDataSource mDataSource;

        DocumentProcessingStatusResponse(ISavoAPIDataSource dataSource) {
            mDataSource = dataSource;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void processResponse(DocumentProcessingStatusInfo statusInfo) {
            // Answers to a request the timeout already abandoned are ignored.
            if (mIsFinished || mDataSource != mApiDataSource) {
                return;
            }
            mApiDataSource = null;

            if (statusInfo != null && isErrored(statusInfo)) {
                if (finish()) {
                    mListener.onDocumentProcessingErrored(mDocumentId);
                }
            } else if (statusInfo != null && isProcessed(statusInfo)) {
                if (finish()) {
                    mListener.onDocumentProcessed(mDocumentId);
                }
            } else {
                // No status yet, not started or still running: ask again later.
                if (mListener != null) {
                    mListener.onDocumentProcessing(mDocumentId);
                }
                scheduleNextPoll();
            }
        }

        @Override
        public void processException(Exception exception) {
            if (mIsFinished || mDataSource != mApiDataSource) {
                return;
            }
            mApiDataSource = null;

            // A handled exception has reset the app, so nobody is left to tell.
            if (SavoExceptionHandler.handleException(exception)) {
                finish();
                return;
            }
            // Network failures and a status that is not available yet are retried until the
            // timeout decides.
            scheduleNextPoll();
        }
    }
}
