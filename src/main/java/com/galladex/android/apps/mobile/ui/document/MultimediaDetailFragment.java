/*
 * Plays audio and video documents in a MediaPlayerWebView. For a fully downloaded document,
 * updateViews asks DecryptionManager to open the cached file, and onDecryptionStatusChanged calls
 * loadMedia when decryption completes. A document that is not downloaded streams from its server
 * URLs, or shows an error if it has none. isCalledForDecryption records that this fragment opened
 * the item, so resetDecryptionStatus can close it on destroy or before reopening. After a
 * decryption error, loadMedia falls back to the server URI.
 */
package com.galladex.android.apps.mobile.ui.document;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicEvent;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicManager;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.crypt.DecryptionManager;
import com.galladex.android.apps.mobile.core.service.DownloadActionType;
import com.galladex.android.apps.mobile.core.service.DownloadHelper;
import com.galladex.android.apps.mobile.core.service.DownloadType;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DocumentType;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.ui.view.media.MediaPlayerWebView;
import com.galladex.android.apps.mobile.ui.view.media.MediaUtility;

import java.util.HashMap;

/**
 * Multimedia detail fragment.
 *
 */
public class MultimediaDetailFragment extends DocumentDetailFragment implements DecryptionManager.IDecryptionStatusListener {

    private static final long serialVersionUID = 693738758025466128L;
    /**
     * Set to true by openMedia and cleared by resetDecryptionStatus; closeItem is called only
     * while it is true, so only an item this fragment opened gets closed.
     */
    private boolean isCalledForDecryption;
    private MediaPlayerWebView mediaPlayerWebView;

    public static MultimediaDetailFragment newInstance(Document document) {
        Bundle arguments = new Bundle();

        arguments.putSerializable("Document", document);

        MultimediaDetailFragment detailFragment = new MultimediaDetailFragment();
        detailFragment.setArguments(arguments);

        return detailFragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        mediaPlayerWebView = (MediaPlayerWebView) inflater.inflate(R.layout.fragment_multi_media_detail, null);
        return mediaPlayerWebView;
    }

    @Override
    protected void updateViews() {
        super.updateViews();

        if (document.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
            // With reopenStream true, a repeated updateViews closes any item already decrypted and
            // opens it again instead of reusing it.
            setupDownloadedMediaDocument(true);
        }
        else if (document.MultimediaUrls != null && document.MultimediaUrls.size() > 0){
            loadMedia();
        }
        else{
            savoMessageView.showMessage(SavoMessageView.MessageType.ERROR);
            showView(DetailFragment.DetailViewType.DETAIL_MESSAGE_VIEW);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only MMVIDEO documents are paused and resumed here; other types are left untouched.
        if (document.getType() == DocumentType.MMVIDEO) {
            mediaPlayerWebView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (document.getType() == DocumentType.MMVIDEO) {
            mediaPlayerWebView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The web view is released first, then any item opened for decryption is closed.
        mediaPlayerWebView.destroy();

        resetDecryptionStatus();
    }

    @Override
    public void onDecryptionStatusChanged(DecryptionManager.DecryptionStatus decryptionStatus, SavoError error) {
        // Only DECRYPTION_STARTED and DECRYPTION_COMPLETED are acted on; any other status is
        // ignored.
        if (decryptionStatus == DecryptionManager.DecryptionStatus.DECRYPTION_STARTED) {
            showView(DetailFragment.DetailViewType.DETAIL_LOADING_VIEW);
        }
        else if (decryptionStatus == DecryptionManager.DecryptionStatus.DECRYPTION_COMPLETED) {

            if (error != null) {
                // A failed decryption is recorded in the shared error field rather than stopping
                // here; loadMedia reads it and switches to the server URI.
                this.error = SavoError.DECRYPTION_ERROR;
            }

            this.loadMedia();
        }

    }

    @Override
    protected void onDownloadActionClicked() {
        // On a tablet, a document that is already downloaded first shows a dialog about fetching
        // the latest copy; phones, and documents not yet downloaded, start the download at once.
        if (SavoConf.isDeviceTablet && document.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
            showDownloadLatestDialog();
        }
        else {
            startDocumentDownload();
        }
    }

    @Override
    protected void startDocumentDownload() {
        DownloadHelper.getInstance().startDownload(document, DownloadType.RAW, DownloadActionType.NEW);
    }

    private void setupDownloadedMediaDocument(boolean reopenStream) {

        // If the item was never opened, it is opened now. Otherwise it is either reopened or, when
        // reopenStream is false, loaded only if the kit or standalone item is already decrypted.
        if (isCalledForDecryption) {

            // Reload media after decryption
            if (reopenStream) {
                resetDecryptionStatus();
                openMedia();
            }
            else {
                if (document.assetKitId == null ?
                        DecryptionManager.getInstance().isItemDecrypted(document.getId()) :
                            DecryptionManager.getInstance().isItemDecrypted(document.getId(), document.assetKitId)) {
                    loadMedia();
                }
            }
        }
        else {
            openMedia();
        }
    }

    /**
     * Kit items are checked and closed with both ids, standalone items with the document id only.
     * The flag is then cleared so the next openMedia starts fresh.
     */
    private void resetDecryptionStatus() {

        if (isCalledForDecryption) {
            if (document.assetKitId != null) {
                if (DecryptionManager.getInstance().isItemDecrypted(document.getId(), document.assetKitId)) {
                    DecryptionManager.getInstance().closeItem(document.getId(), document.assetKitId, this);
                }
            }
            else {
                if (DecryptionManager.getInstance().isItemDecrypted(document.getId())) {
                    DecryptionManager.getInstance().closeItem(document.getId(), this);
                }
            }

            isCalledForDecryption = false;
        }
    }

    private void openMedia() {
        showView(DetailFragment.DetailViewType.DETAIL_LOADING_VIEW);

        // Marked before openItem so that resetDecryptionStatus later knows this fragment has an
        // item to close.
        isCalledForDecryption = true;

        if (document.assetKitId == null) {
            DecryptionManager.getInstance().openItem(document.getId(),
                    document.getCryptId(), document.cachedFileLocation, this);
        }
        else {
            DecryptionManager.getInstance().openItem(document.getId(), document.assetKitId,
                    document.getCryptId(), document.cachedFileLocation, this);
        }
    }

    private void loadMedia() {
        // loadMedia is also reached from the decryption callback; with no attached activity the
        // media URIs cannot be built, so it returns.
        if (getActivity() == null) {
            return;
        }

        showView(DetailFragment.DetailViewType.DETAIL_CONTENT_VIEW);

        Uri sourceUri;

        // Example: downloaded and decrypted without error gives the local URI; downloaded but with
        // DECRYPTION_ERROR, or not downloaded at all, gives the server URI.
        if (document.getDownloadStatus() == DownloadProgressStatus.COMPLETED && error != SavoError.DECRYPTION_ERROR) {
            sourceUri = MediaUtility.getLocalMediaUri(getActivity(), document);
        }
        else {
            sourceUri = MediaUtility.getServerMediaUri(getActivity(), document);
        }

        // A null URI from either helper ends in the generic error message instead of loading the
        // player.
        if (sourceUri == null) {
            savoMessageView.showMessage(SavoMessageView.MessageType.ERROR);
            showView(DetailFragment.DetailViewType.DETAIL_MESSAGE_VIEW);

        } else {
            mediaPlayerWebView.load(sourceUri, document.getType());
        }
    }

    @Override
    protected void sendNewRelicViewedEvent() {
        HashMap<String, Object> attributes = NewRelicManager.getDefaultAttributes(getActivity());

        attributes.put("assetId", document.Id);
        if (document.Library != null) {
            attributes.put("libraryId", document.Library.Id);
        }

        attributes.put("mimeType", document.getMimeType());
        // The web view's current playback position is reported under playedDurationSeconds at the
        // moment the event is sent.
        attributes.put("playedDurationSeconds", mediaPlayerWebView.getCurrentTime());

        NewRelicManager.trackEvent(NewRelicEvent.DOCUMENT_VIEWED, attributes);
    }

    @Override
    protected boolean isItemAtFirstPage() {
        // Media is a single item, so both boundary checks return true.
        return true;
    }

    @Override
    protected boolean isItemAtLastPage() {
        return true;
    }
}
