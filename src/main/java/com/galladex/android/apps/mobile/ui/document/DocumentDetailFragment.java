/*
 * Shows a single document or customized document in a detail screen, keeps its download state
 * current and builds the document's options menu. onCreate resolves the document, merges in the
 * stored copy and starts the documents/{id} request. onViewCreated subscribes to the download
 * task, and initialize draws the first state through update. The request callbacks, the task
 * events and the menu actions all meet in three fields: document, error and documentApiDataSource
 * (non-null means loading). Every path ends in update and invalidateOptionsMenu. onDestroy undoes
 * the subscription, the pending request and the version check, in that order.
 */
package com.galladex.android.apps.mobile.ui.document;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.AnalyticsDataFactory;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventActions;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventCategory;
import com.galladex.android.apps.mobile.analytics.AnalyticsServiceManager;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicEvent;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicManager;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.network.CheckForUpdatedVersionTask;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.core.service.DownloadActionType;
import com.galladex.android.apps.mobile.core.service.DownloadHelper;
import com.galladex.android.apps.mobile.core.service.DownloadType;
import com.galladex.android.apps.mobile.core.service.SavoTaskManager;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.exception.ForbiddenException;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.Asset;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DocumentType;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.ui.AddToKitDialogActivity;
import com.galladex.android.apps.mobile.ui.SlidingOverlayActivity;
import com.galladex.android.apps.mobile.ui.document.phone.AssetCommentsFragment;
import com.galladex.android.apps.mobile.ui.document.phone.FullScreenSupportPhoneFragment;
import com.galladex.android.apps.mobile.ui.helper.OpenInHandler;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.helper.SavoEmailHandler;
import com.galladex.android.apps.mobile.ui.main.MainActivity;
import com.galladex.android.apps.mobile.ui.view.AssetRatingDialogActivity;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.util.AssetComplianceSettingHandler;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The super class of the fragments that show one document (or customized document): the tablet
 * viewers for each document type, the phone detail with its tabs and the message shown for a
 * customized document that can't be displayed.
 * <p/>
 * It takes the document from the arguments, brings its download state up to date from the
 * database and, for a regular document, fetches the latest copy from the server (documents/{id})
 * while the loading view is shown. It follows the document's download task, so the viewer is
 * refreshed when a download completes, and it offers the document menu: download (or download
 * the latest version), email as link or attachment, open in another app, add to a presentation
 * kit, rate, and on tablets the comments and info panels. The compliance settings of the
 * document and the tenant decide which of them are shown.
 * <p/>
 * Subclasses build their views in getContentView and fill them in updateViews, which runs once
 * the document is ready to show.
 */
public abstract class DocumentDetailFragment extends FullScreenSupportTabletFragment<Document> implements TaskStatusListener {

    /**
     * Argument holding the document to show.
     */
    public static final String KEY_DOCUMENT = "Document";

    /**
     * Argument: open the document on its last page, used when stepping back through a kit.
     * Defaults to false.
     */
    public static final String KEY_SHOULD_LOAD_FROM_LAST_PAGE = "DDF::KeyShouldLoadFromLastPage";

    /**
     * Argument: do not offer downloading the document, used inside a presentation kit whose
     * documents are already on the device. Defaults to false.
     */
    public static final String KEY_SHOULD_HIDE_DOWNLOAD_AS_ACTION = "DDF::KeyShouldHideDownloadAsAction";

    /**
     * Matched in onActivityResult, which accepts the rating result whether this fragment or its
     * parent started the dialog.
     */
    private static final int UPDATE_RATING_REQUEST_CODE = AssetRatingDialogActivity.REQUEST_CODE_ASSET_RATING;

    /**
     * May be replaced by the server's object in takeServerCopy, so a reference taken earlier can
     * stop matching the shown document.
     */
    protected Document document;

    /**
     * The last failure: of the refresh from the server, or one a subclass records (decryption,
     * PDF errors).
     */
    protected SavoError error;

    /**
     * Non-null while the document is being refreshed from the server.
     */
    protected ISavoAPIDataSource documentApiDataSource;

    /**
     * Read once in onCreate and never changed here; it is protected so subclasses can read it.
     */
    protected boolean shouldLoadFromLastPage;

    /**
     * The download status last seen; task events act only when the status differs from it.
     */
    protected DownloadProgressStatus oldDownloadStatus;

    /**
     * Built from the document in onCreate and brought up to date by takeServerCopy, so the menu
     * checks follow the server's compliance settings once the refresh arrives.
     */
    protected AssetComplianceSettingHandler assetComplianceSettingHandler;

    /**
     * Only the regular document menu reads this; the customized document menu does not look at it.
     */
    private boolean shouldHideDownloadAction;

    /**
     * The download status the views were last filled for, so a failed "download latest" of a
     * document that is shown from its downloaded copy refreshes the views too.
     */
    private DownloadProgressStatus shownDownloadStatus;

    /**
     * Non-null only while a version check runs; it blocks a second check and is cleared by either
     * callback or by onDestroy.
     */
    private CheckForUpdatedVersionTask checkForUpdatedVersionTask;

    /**
     * The steps run in order: validate the arguments, resolve the document, merge the stored
     * state, record the statuses, then start the refresh. Missing arguments or a missing document
     * throw IllegalArgumentException before any request starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalArgumentException("Must contain bundle inside arguments.");
        }

        // The phone tabs hand the document over under the full screen preview key.
        document = (Document) arguments.getSerializable(KEY_DOCUMENT);
        if (document == null) {
            document = (Document) arguments.getSerializable(FullScreenSupportPhoneFragment.BUNDLE_KEY_DOWNLOADABLE_ITEM);
        }
        if (document == null) {
            throw new IllegalArgumentException("Arguments must contain the document under the key " + KEY_DOCUMENT);
        }

        // Both flags default to false when absent, so a plain tablet viewer offers download and
        // opens on its first page.
        shouldLoadFromLastPage = arguments.getBoolean(KEY_SHOULD_LOAD_FROM_LAST_PAGE, false);
        shouldHideDownloadAction = arguments.getBoolean(KEY_SHOULD_HIDE_DOWNLOAD_AS_ACTION, false);

        // The serialized copy may be stale: the stored status and files win, and the version on
        // the device is the stored copy's, which takeServerCopy and Download latest compare.
        Document storedDocument = getDocumentFromDB();
        // getDocumentFromDB returns this same object when nothing is stored, so the identity test
        // skips merging a document with itself.
        if (storedDocument != document) {
            takeDownloadStateFrom(storedDocument);
            document.ModifiedDate = storedDocument.ModifiedDate;
        }
        // Both statuses start at the merged value, so a first task event that repeats the current
        // status only updates the document and redraws nothing.
        oldDownloadStatus = document.getDownloadStatus();
        shownDownloadStatus = document.getDownloadStatus();

        // Built before the request starts, so the menu has compliance rules even while the server
        // copy is pending.
        assetComplianceSettingHandler = new AssetComplianceSettingHandler(document);

        // A customized document exists only for its owner and has no documents/{id} resource.
        if (!(document instanceof CustomizedDocument)) {
            // This sets documentApiDataSource at once, so the first update shows the loading view
            // and the document menu stays hidden until the response arrives.
            getDocumentFromAPI();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered once the views exist, because the task manager relays the current status
        // right away; a view created again on the retained instance registers again, which the
        // manager ignores.
        SavoTaskManager.getInstance(getActivity()).addTaskStatusListenerForTaskWithId(document.getUniqueId(), this);
    }

    @Override
    public void onDestroy() {
        // The viewed event goes out first. Then the listener, the request and the version check
        // are released, so no callback reaches this fragment after it is gone.
        super.onDestroy();

        // Sent while the subclasses still hold their viewer, whose position goes into the event.
        sendNewRelicViewedEvent();

        // Unregisters under the same unique id used in onViewCreated.
        SavoTaskManager.getInstance(getActivity()).removeTaskStatusListenerForTaskWithId(document.getUniqueId(), this);

        if (documentApiDataSource != null) {
            // Clearing the field also makes isDocumentMenuShown and update stop treating the
            // fragment as loading.
            SavoAPICallManager.getInstance().stopAPI(documentApiDataSource);
            documentApiDataSource = null;
        }

        if (checkForUpdatedVersionTask != null) {
            // The listener is detached before cancelling, so the anonymous listener, which holds
            // this fragment, never runs onUpdatedVersionChecked or showToast after destruction.
            checkForUpdatedVersionTask.setTaskListener(null);
            checkForUpdatedVersionTask.cancelTasks();
            checkForUpdatedVersionTask = null;
        }
    }

    @Override
    protected void initialize() {
        // The first drawing goes through the same view choice as every later refresh.
        update();
    }

    /**
     * Shows the loading view while the document is refreshed, the error when the refresh failed
     * and nothing can be shown without the server, and otherwise the document through
     * updateViews. The menu is rebuilt to match.
     */
    protected void update() {
        // A response can arrive while the retained instance has no views.
        if (!isAdded() || viewFlipper == null) {
            return;
        }

        // Drops the retry listener a previous error message may have set; showRefreshErrorMessage
        // sets it again only when the error is shown once more.
        savoMessageView.setOnClickListener(null);
        savoMessageView.setClickable(false);

        // The order sets priority: loading beats error, and error beats content. For example,
        // OFFLINE_ERROR with a COMPLETED download shows the downloaded copy, not the offline
        // message.
        if (documentApiDataSource != null) {
            showView(DetailViewType.DETAIL_LOADING_VIEW);
        } else if (isRefreshError(error) && !isDocumentOnDevice()) {
            showRefreshErrorMessage();
        } else {
            // Recorded for taskStatusChanged. If the views were drawn for COMPLETED and a later
            // download fails, that failure triggers another update.
            shownDownloadStatus = document.getDownloadStatus();
            updateViews();
        }

        // The menu depends on documentApiDataSource and the download statuses, so it is rebuilt
        // after every view choice.
        invalidateOptionsMenu();
    }

    /**
     * Fills the views for the document. Subclasses call this first; it shows the content view,
     * which they may replace by the loading or message view.
     */
    protected void updateViews() {
        showView(DetailViewType.DETAIL_CONTENT_VIEW);
    }

    /**
     * The stored copy of the document: inside its kit when the kit is fully downloaded, otherwise
     * among the downloaded items. When nothing is stored the document as held is returned.
     */
    protected Document getDocumentFromDB() {
        Document storedDocument = null;

        // The kit's copy is used only when the kit is fully downloaded. A kit still downloading
        // falls back to the downloaded items.
        if (document.assetKitId != null && isParentKitDownloaded()) {
            // Looked up by both the kit id and the asset id, so the same document in two kits
            // resolves to the copy of its own kit.
            storedDocument = new PresentationKitFacade().getAssetInsideKit(getActiveContext(), document.assetKitId, document.getId());
        } else {
            IDownloadableItem item = new DownloadedItemsFacade().getDownloadedItem(getActiveContext(), document.getId());
            // The same id may belong to a post; only a document of the same kind counts.
            if (item instanceof Document && (item instanceof CustomizedDocument) == (document instanceof CustomizedDocument)) {
                // Only this path and the kit lookup replace the fallback. A lookup that finds
                // nothing leaves storedDocument null.
                storedDocument = (Document) item;
            }
        }

        // Callers compare the result with document by identity; returning the held object means
        // nothing is stored.
        return storedDocument != null ? storedDocument : document;
    }

    /**
     * Follows the document's download: the menu is rebuilt on every change of status, and the
     * views are refreshed when a download completes, or when one fails or is cancelled while the
     * downloaded copy was shown.
     */
    @Override
    public void taskStatusChanged(String taskId, TaskEvent event) {
        // Events for other tasks and null events are ignored. taskId is dereferenced, so it must
        // not be null.
        if (event == null || !taskId.equals(document.getUniqueId())) {
            return;
        }

        // For a regular document the event status is written before the duplicate check, so the
        // document always carries the newest status even when nothing else happens.
        DownloadProgressStatus status = event.getProgressStatus();
        if (document instanceof CustomizedDocument) {
            // The task tracks the original and the PDF copy apart; the stored record tells which
            // one changed.
            takeDownloadStateFrom(getDocumentFromDB());
        } else {
            // For a customized document the event status is not written; the stored record
            // supplies both statuses instead.
            document.setDownloadStatus(status);
        }

        // A repeated status, such as many INPROGRESS progress events, stops here without touching
        // the menu or views.
        if (status == oldDownloadStatus) {
            return;
        }
        oldDownloadStatus = status;
        invalidateOptionsMenu();

        // Example: INPROGRESS to COMPLETED takes the stored files and previews, then update draws
        // the content through updateViews.
        if (status == DownloadProgressStatus.COMPLETED) {
            // The event carries no files: where they are and which previews exist is stored.
            takeDownloadStateFrom(getDocumentFromDB());
            update();
        } else if (shownDownloadStatus == DownloadProgressStatus.COMPLETED
                && (status == DownloadProgressStatus.CANCELED || status == DownloadProgressStatus.ERROR)) {
            // Only when the downloaded copy was on screen. An ERROR for a document that was never
            // shown downloaded just rebuilds the menu.
            update();
        }
    }

    /**
     * Takes over the rating the user just gave.
     */
    public void updateRatingFinished(Asset asset) {
        // A result for an asset with another Id is ignored. Only the rating fields are copied; no
        // view is redrawn here.
        if (asset == null || asset.Id != document.Id) {
            return;
        }
        document.Rating = asset.Rating;
        document.AverageRating = asset.AverageRating;
        document.RatedBy = asset.RatedBy;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code, the response code and non-null data must all match. The "asset" extra
        // is the key showRatingDialog uses for the outgoing document.
        if (requestCode == UPDATE_RATING_REQUEST_CODE && resultCode == AssetRatingDialogActivity.RESPONSE_CODE_ASSET_RATING
                && data != null) {
            Asset asset = (Asset) data.getSerializableExtra("asset");
            if (asset != null) {
                updateRatingFinished(asset);
            }
        }
    }

    /**
     * Besides the full screen and asset switcher buttons, a tap on the message of a failed
     * refresh tries again.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        // A retry happens only when no request is pending and the last failure was a refresh
        // failure. NO_PERMISSION never gets the listener, so only API and offline errors retry in
        // practice.
        if (v == savoMessageView && documentApiDataSource == null && isRefreshError(error)) {
            // The error is cleared first so that update, seeing the new pending request, shows the
            // loading view rather than the old error.
            error = null;
            getDocumentFromAPI();
            update();
        }
    }

    // ========================================================================== //
    // Menu
    // ========================================================================== //

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The superclass items are always added; the document items only for the outermost,
        // non-loading fragment.
        super.onCreateOptionsMenu(menu, inflater);

        if (!isDocumentMenuShown()) {
            return;
        }

        if (document instanceof CustomizedDocument) {
            inflateMenuItemsForCustDoc(menu, inflater);
        } else {
            inflateMenuItemsForDocument(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is kept and returned when the document menu is hidden, so its own
        // items still count as handled.
        boolean wasHandled = super.onOptionsItemSelected(item);

        if (!isDocumentMenuShown()) {
            return wasHandled;
        }

        // Paired ids send the regular and customized items for the same action to one handler.
        switch (item.getItemId()) {
            case R.id.menu_document_download:
            case R.id.menu_cust_doc_download:
                onDownloadActionClicked();
                wasHandled = true;
                break;
            case R.id.menu_document_email_link:
                emailDocumentLink();
                wasHandled = true;
                break;
            case R.id.menu_document_email_attachment:
            case R.id.menu_cust_doc_email_attachment:
                emailDocumentAsAttachment(false);
                wasHandled = true;
                break;
            case R.id.menu_cust_doc_email_attachment_pdf:
                emailDocumentAsAttachment(true);
                wasHandled = true;
                break;
            case R.id.menu_document_open_in:
            case R.id.menu_cust_doc_open_in:
                // Opens the original with the document's own MIME type; the PDF variant below uses
                // the PDF copy instead.
                new OpenInHandler(getActivity()).openDownloadedItem(document, document.getMimeType());
                wasHandled = true;
                break;
            case R.id.menu_cust_doc_open_in_pdf:
                new OpenInHandler(getActivity()).openDownloadedItemAsPDF(document);
                wasHandled = true;
                break;
            case R.id.menu_cust_doc_download_latest:
                downloadCustomizedDocument(false);
                wasHandled = true;
                break;
            case R.id.menu_cust_doc_download_latest_pdf:
                downloadCustomizedDocument(true);
                wasHandled = true;
                break;
            case R.id.menu_document_add_to_kit:
                showAddToKitDialog();
                wasHandled = true;
                break;
            case R.id.menu_document_rate:
                showRatingDialog();
                wasHandled = true;
                break;
            case R.id.menu_document_comments:
                // The second argument is the argument key each overlay fragment reads the document
                // from: "document" for comments, "asset" for info.
                showInSlidingOverlay(AssetCommentsFragment.class, "document");
                wasHandled = true;
                break;
            case R.id.menu_document_info:
                showInSlidingOverlay(DocumentInfoFragment.class, "asset");
                // Of the overlay items, only showing info sends an analytics event.
                sendAnalyticsEvent(AnalyticsEventActions.SHOW_ASSET_INFO);
                wasHandled = true;
                break;
            default:
                break;
        }

        return wasHandled;
    }

    /**
     * The menu of a customized document: its original and its PDF copy can each be downloaded
     * (again), emailed and opened in another app. Until either is on the device only downloading
     * is offered.
     */
    protected void inflateMenuItemsForCustDoc(Menu menu, MenuInflater menuInflater) {
        // Safe cast only because onCreateOptionsMenu calls this for a CustomizedDocument.
        CustomizedDocument custDoc = (CustomizedDocument) document;

        // Example: the original is ERROR, the PDF was never downloaded and nothing is running, so
        // only the download item is offered.
        if (custDoc.DownloadStatus != DownloadProgressStatus.COMPLETED
                && custDoc.downloadStatusPdf != DownloadProgressStatus.COMPLETED
                && !isDownloadActive(custDoc.getDownloadStatus())) {
            menuInflater.inflate(R.menu.menu_cust_doc_download_only, menu);
            return;
        }

        menuInflater.inflate(R.menu.menu_cust_document_detail, menu);

        // findItem is expected to find all six ids in menu_cust_document_detail; the unwanted ones
        // are removed further down.
        MenuItem downloadLatestItem = menu.findItem(R.id.menu_cust_doc_download_latest);
        MenuItem emailItem = menu.findItem(R.id.menu_cust_doc_email_attachment);
        MenuItem openInItem = menu.findItem(R.id.menu_cust_doc_open_in);
        MenuItem pdfDownloadLatestItem = menu.findItem(R.id.menu_cust_doc_download_latest_pdf);
        MenuItem pdfEmailItem = menu.findItem(R.id.menu_cust_doc_email_attachment_pdf);
        MenuItem pdfOpenInItem = menu.findItem(R.id.menu_cust_doc_open_in_pdf);

        downloadLatestItem.setTitle(getCustDocDownloadLatestMenuText());
        emailItem.setTitle(getCustDocEmailAttachmentMenuText());
        openInItem.setTitle(getCustDocOpenInMenuText());
        // "Download latest PDF" once the PDF copy is on the device, otherwise "Download PDF".
        pdfDownloadLatestItem.setTitle(custDoc.downloadStatusPdf == DownloadProgressStatus.COMPLETED
                ? R.string.menu_download_latest_pdf : R.string.menu_download_pdf);

        // Nothing is downloaded while a download runs; a copy can be sent or opened once it is on
        // the device.
        boolean isDownloading = isDownloadActive(custDoc.getDownloadStatus());
        // While any download runs, neither copy can be started again.
        downloadLatestItem.setEnabled(!isDownloading);
        pdfDownloadLatestItem.setEnabled(!isDownloading);
        // Each copy's send and open items depend only on that copy's own status, so a downloaded
        // PDF can be sent while the original is missing.
        emailItem.setEnabled(custDoc.DownloadStatus == DownloadProgressStatus.COMPLETED);
        openInItem.setEnabled(custDoc.DownloadStatus == DownloadProgressStatus.COMPLETED);
        pdfEmailItem.setEnabled(custDoc.downloadStatusPdf == DownloadProgressStatus.COMPLETED);
        pdfOpenInItem.setEnabled(custDoc.downloadStatusPdf == DownloadProgressStatus.COMPLETED);

        // A PDF has no separate PDF copy, and a copy the server does not offer can't be had.
        if (custDoc.getType() == DocumentType.PDF || !custDoc.CanDownloadPDF()) {
            // Removes all three PDF items together, so the menu never shows a partial set.
            menu.removeItem(R.id.menu_cust_doc_download_latest_pdf);
            menu.removeItem(R.id.menu_cust_doc_email_attachment_pdf);
            menu.removeItem(R.id.menu_cust_doc_open_in_pdf);
        }
        // The original is unavailable when the server allows no download and gives no zip URL.
        if (!canDownloadCustomizedOriginal(custDoc)) {
            menu.removeItem(R.id.menu_cust_doc_download_latest);
            menu.removeItem(R.id.menu_cust_doc_email_attachment);
            menu.removeItem(R.id.menu_cust_doc_open_in);
        }

        // The compliance rules run last and can remove items the format checks above kept.
        if (!assetComplianceSettingHandler.canEmailAssetAsAttachment()) {
            menu.removeItem(R.id.menu_cust_doc_email_attachment);
            menu.removeItem(R.id.menu_cust_doc_email_attachment_pdf);
        }
        if (!assetComplianceSettingHandler.canOpenAssetInDevice()) {
            menu.removeItem(R.id.menu_cust_doc_open_in);
            menu.removeItem(R.id.menu_cust_doc_open_in_pdf);
        }
    }

    /**
     * Title of the item that downloads the customized original, e.g. "Download latest PPT" once
     * it is on the device.
     */
    protected String getCustDocDownloadLatestMenuText() {
        // Reads the original's DownloadStatus field, not the PDF's. Example: DocType "ppt" on a
        // completed original gives the latest format filled with "PPT".
        int format = document.DownloadStatus == DownloadProgressStatus.COMPLETED
                ? R.string.menu_download_latest_format : R.string.menu_download_format;
        return getResources().getString(format, getDocumentTypeLabel());
    }

    /**
     * Title of the item that emails the customized original, e.g. "Email PPT as attachment".
     */
    protected String getCustDocEmailAttachmentMenuText() {
        return getResources().getString(R.string.menu_email_attachment_format, getDocumentTypeLabel());
    }

    /**
     * Title of the item that opens the customized original in another app, e.g. "Open PPT in…".
     */
    protected String getCustDocOpenInMenuText() {
        return getResources().getString(R.string.menu_open_in_format, getDocumentTypeLabel());
    }

    // ========================================================================== //
    // Download
    // ========================================================================== //

    /**
     * A document on the device is offered its latest version; any other is downloaded.
     */
    protected void onDownloadActionClicked() {
        // A customized document always goes straight to a download here; its own "latest" items
        // are handled by downloadCustomizedDocument.
        if (document.getDownloadStatus() == DownloadProgressStatus.COMPLETED && !(document instanceof CustomizedDocument)) {
            showDownloadLatestDialog();
        } else {
            startDocumentDownload();
        }
    }

    /**
     * Downloads the document in the form it is downloaded in: audio and video as the file,
     * everything else as a zip with its previews (a customized document as the server offers it).
     */
    protected void startDocumentDownload() {
        // Always a NEW download of the source type the document reports.
        DownloadHelper.getInstance().startDownload(document, document.getDownloadSourceType(), DownloadActionType.NEW);
        sendDownloadEvent(AnalyticsEventActions.DOWNLOAD_DOCUMENT);
    }

    /**
     * Asks whether to look for a newer version of the downloaded document and, if there is one,
     * download it.
     */
    protected void showDownloadLatestDialog() {
        FragmentActivity activity = getActivity();
        // With no activity there is nothing to attach the dialog to, so the tap is dropped.
        if (activity == null) {
            return;
        }

        // The cancel button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.download_latest_dialog_title)
                .setMessage(R.string.download_latest_dialog_message)
                .setPositiveButton(R.string.download_latest_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The check starts only after confirmation; cancelling leaves the
                        // downloaded copy as it is.
                        checkForUpdatedVersion();
                    }
                })
                .setNegativeButton(R.string.dialog_button_text_cancel, null)
                .show();
    }

    /**
     * Compares the downloaded copy with the server's summary of the document, then downloads the
     * newer version or tells the user why not.
     */
    private void checkForUpdatedVersion() {
        // A second request while a check runs is dropped silently, without a toast.
        if (checkForUpdatedVersionTask != null) {
            return;
        }

        // The check marks the stored copy up to date, out of date or retired; a copy it can't
        // find (one inside a kit) stays unknown and is downloaded again.
        document.setAssetStatus(Document.AssetStatus.ASSET_STATUS_UNKNOWN);
        // The task takes a list; this document is its only entry.
        ArrayList<Document> documents = new ArrayList<Document>();
        documents.add(document);

        checkForUpdatedVersionTask = new CheckForUpdatedVersionTask(documents);
        // Both callbacks clear the field first, so the next check can start even if the current
        // one failed.
        checkForUpdatedVersionTask.setTaskListener(new CheckForUpdatedVersionTask.UpdateVersionTaskListener() {
            @Override
            public void onSuccess(ArrayList<Document> list) {
                checkForUpdatedVersionTask = null;
                onUpdatedVersionChecked();
            }

            @Override
            public void onFailure(SavoError errorType) {
                checkForUpdatedVersionTask = null;
                // Offline errors get their own toast; every other SavoError gets the generic one.
                showToast(errorType == SavoError.OFFLINE_ERROR ? R.string.default_offline_toast : R.string.default_error_toast);
            }
        });
        // The checking toast appears before the task starts, since the result may take a while.
        showToast(R.string.download_latest_checking_toast);
        checkForUpdatedVersionTask.execute();
    }

    private void onUpdatedVersionChecked() {
        // Reads the status the check wrote onto this same document object.
        Document.AssetStatus assetStatus = document.getAssetStatus();
        if (assetStatus == Document.AssetStatus.ASSET_STATUS_RETIRED) {
            showToast(R.string.download_latest_retired_toast);
        } else if (assetStatus == Document.AssetStatus.ASSET_STATUS_UP_TO_DATE) {
            showToast(R.string.download_latest_up_to_date_toast);
        } else {
            // Any status other than retired or up to date downloads, including OUT_OF_DATE and a
            // status left UNKNOWN, as an UPDATE of the existing copy.
            DownloadHelper.getInstance().startDownload(document, document.getDownloadSourceType(), DownloadActionType.UPDATE);
            sendDownloadEvent(AnalyticsEventActions.DOWNLOAD_DOCUMENT);
        }
        // The menu is rebuilt whatever the outcome, since a started download changes which items
        // are enabled.
        invalidateOptionsMenu();
    }

    /**
     * Downloads the customized original or its PDF copy, again if it is already on the device.
     */
    private void downloadCustomizedDocument(boolean asPdf) {
        // Called only from the customized document menu items, so the cast holds.
        CustomizedDocument custDoc = (CustomizedDocument) document;

        DownloadType downloadType;
        DownloadProgressStatus currentStatus;
        if (asPdf) {
            downloadType = DownloadType.PDF;
            currentStatus = custDoc.downloadStatusPdf;
        } else {
            // The original comes as a zip with its previews when the server offers one.
            boolean hasZip = custDoc.UrlToDownloadZipFile != null && !custDoc.UrlToDownloadZipFile.isEmpty();
            // An empty zip URL counts as no zip, and the original is then fetched RAW.
            downloadType = hasZip ? DownloadType.ZIP : DownloadType.RAW;
            currentStatus = custDoc.DownloadStatus;
        }

        // Each copy is judged by its own status. Example: a completed PDF with a missing original
        // downloads the PDF as UPDATE but the original as NEW.
        boolean isUpdate = currentStatus == DownloadProgressStatus.COMPLETED;
        DownloadHelper.getInstance().startDownload(custDoc, downloadType, isUpdate ? DownloadActionType.UPDATE : DownloadActionType.NEW);
        // The analytics action follows the same choice: the latest action for an update, the plain
        // one otherwise.
        sendDownloadEvent(isUpdate ? AnalyticsEventActions.DOWNLOAD_LATEST_CUSTOMIZED_DOCUMENT
                : AnalyticsEventActions.DOWNLOAD_CUSTOMIZED_DOCUMENT);
    }

    // ========================================================================== //
    // Analytics
    // ========================================================================== //

    /**
     * Reports that the document was viewed; called when the fragment is destroyed. Subclasses add
     * what they know of the viewing, such as the page or the time played.
     */
    protected void sendNewRelicViewedEvent() {
        // Uses the shared attributes. Subclass overrides decide whether this base event is still
        // sent.
        NewRelicManager.trackEvent(NewRelicEvent.DOCUMENT_VIEWED, getNewRelicDocumentAttributes());
    }

    private HashMap<String, Object> getNewRelicDocumentAttributes() {
        // Starts from the manager's defaults for the activity, then adds the document's id,
        // library and MIME type.
        HashMap<String, Object> attributes = NewRelicManager.getDefaultAttributes(getActivity());
        attributes.put("assetId", document.Id);
        // The library id is added only when the document has a Library; the key is absent
        // otherwise.
        if (document.Library != null) {
            attributes.put("libraryId", document.Library.Id);
        }
        attributes.put("mimeType", document.getMimeType());
        return attributes;
    }

    private void sendDownloadEvent(AnalyticsEventActions action) {
        // Every download is reported twice: to the analytics service with its action, and to New
        // Relic as DOWNLOAD_DOCUMENT.
        sendAnalyticsEvent(action);
        NewRelicManager.trackEvent(NewRelicEvent.DOWNLOAD_DOCUMENT, getNewRelicDocumentAttributes());
    }

    private void sendAnalyticsEvent(AnalyticsEventActions action) {
        // All document events share the DOCUMENT category, with a null label and a value of 0.
        AnalyticsServiceManager.getInstance().send(
                AnalyticsDataFactory.createEventHit(AnalyticsEventCategory.DOCUMENT, action, null, 0L));
    }

    // ========================================================================== //
    // Private
    // ========================================================================== //

    /**
     * The document menu belongs to the outermost document fragment: none while the document is
     * being refreshed, while the main drawer is open, or in a fragment shown inside another
     * document fragment (a phone tab).
     */
    private boolean isDocumentMenuShown() {
        FragmentActivity activity = getActivity();
        // A pending refresh hides the whole document menu, so no action runs on a document about
        // to be replaced.
        if (activity == null || documentApiDataSource != null) {
            return false;
        }
        // Exact class comparison: only MainActivity itself checks the drawer flag, not a subclass
        // of it.
        if (activity.getClass() == MainActivity.class && SavoConf.IS_DRAWER_OPEN) {
            return false;
        }
        // A nested fragment leaves the menu to its document parent, which avoids duplicate items.
        return !(getParentFragment() instanceof DocumentDetailFragment);
    }

    private void inflateMenuItemsForDocument(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_document_detail, menu);

        DownloadProgressStatus status = document.getDownloadStatus();
        // Only COMPLETED counts as on the device; any other status keeps the file-based items
        // disabled.
        boolean isOnDevice = status == DownloadProgressStatus.COMPLETED;

        // Either the argument or the compliance rule removes the item. Otherwise its title
        // switches to "download latest" once the document is on the device.
        if (shouldHideDownloadAction || !assetComplianceSettingHandler.canDownloadAsset()) {
            menu.removeItem(R.id.menu_document_download);
        } else {
            MenuItem downloadItem = menu.findItem(R.id.menu_document_download);
            downloadItem.setTitle(isOnDevice ? R.string.menu_document_download_latest : R.string.menu_document_download);
            // Disabled while STARTING, INPROGRESS or CANCELING.
            downloadItem.setEnabled(!isDownloadActive(status));
        }

        // Sending a link needs both permission and a view URL; without UrlToView there is nothing
        // to send.
        if (!assetComplianceSettingHandler.canEmailLinkOfAsset() || document.UrlToView == null) {
            menu.removeItem(R.id.menu_document_email_link);
        }

        // A file can be attached or handed to another app once it is on the device.
        if (!assetComplianceSettingHandler.canEmailAssetAsAttachment()) {
            menu.removeItem(R.id.menu_document_email_attachment);
        } else {
            // Kept but disabled until the file is on the device, so the item stays visible.
            menu.findItem(R.id.menu_document_email_attachment).setEnabled(isOnDevice);
        }
        if (!assetComplianceSettingHandler.canOpenAssetInDevice()) {
            menu.removeItem(R.id.menu_document_open_in);
        } else {
            menu.findItem(R.id.menu_document_open_in).setEnabled(isOnDevice);
        }

        // Adding to a kit downloads the document or copies the downloaded file.
        if (!assetComplianceSettingHandler.canDownloadAsset()) {
            // Tied to the download permission, independent of shouldHideDownloadAction.
            menu.removeItem(R.id.menu_document_add_to_kit);
        }

        // Phones show comments and info as tabs of the detail.
        if (!SavoConf.isDeviceTablet) {
            // Tablets keep both items and open them in the sliding overlay.
            menu.removeItem(R.id.menu_document_comments);
            menu.removeItem(R.id.menu_document_info);
        }
    }

    private void emailDocumentLink() {
        SavoEmailHandler emailHandler = new SavoEmailHandler(getActivity());
        // The link sent is the document's view URL, with its title.
        emailHandler.sendEmailAsLink(null, document.Title, null, document.UrlToView);

        sendAnalyticsEvent(AnalyticsEventActions.EMAIL_AS_LINK);
        // Reported to both analytics systems, like downloads.
        NewRelicManager.trackEvent(NewRelicEvent.EMAIL_LINK_SENT, getNewRelicDocumentAttributes());
    }

    private void emailDocumentAsAttachment(boolean asPdf) {
        SavoEmailHandler emailHandler = new SavoEmailHandler(getActivity());
        if (asPdf) {
            // The PDF variant is reached only from the customized document menu.
            emailHandler.sendDownloadedItemAsPDFAttachment(document);
        } else {
            emailHandler.sendDownloadedItemAsAttachment(document);
        }

        // Both variants report the same attachment events; the PDF choice is not recorded.
        sendAnalyticsEvent(AnalyticsEventActions.EMAIL_AS_ATTACHMENT);
        NewRelicManager.trackEvent(NewRelicEvent.EMAIL_ATTACHMENT_SENT, getNewRelicDocumentAttributes());
    }

    private void showAddToKitDialog() {
        // The dialog takes a list, so single-document and multi-document adds share one path.
        ArrayList<Document> documents = new ArrayList<Document>();
        documents.add(document);

        Intent intent = new Intent(getActivity(), AddToKitDialogActivity.class);
        intent.putExtra(AddToKitDialogActivity.DOCUMENT_LIST_KEY, documents);
        intent.putExtra(AddToKitDialogActivity.DIALOG_TITLE_KEY, getResources().getString(R.string.add_to_kit_dialog_title));
        // Started without a result; the kit dialog does not report back to this fragment.
        startActivity(intent);
    }

    private void showRatingDialog() {
        Intent intent = new Intent(getActiveContext(), AssetRatingDialogActivity.class);
        // The same "asset" key is read back from the result in onActivityResult.
        intent.putExtra("asset", document);

        // Started from the parent when nested, which hands the result down to this fragment.
        Fragment fragment = (getParentFragment() != null) ? getParentFragment() : this;
        fragment.startActivityForResult(intent, UPDATE_RATING_REQUEST_CODE);
    }

    /**
     * Opens the fragment in the panel that slides in over the detail, with the document under the
     * argument key it reads.
     */
    private void showInSlidingOverlay(Class<? extends Fragment> fragmentClass, String documentKey) {
        Bundle bundle = new Bundle();
        // The fragment class travels as a Serializable; the document goes under the key that class
        // reads.
        bundle.putSerializable(SlidingOverlayActivity.KEY_FRAGMENT_CLASS_NAME, fragmentClass);
        bundle.putSerializable(documentKey, document);

        Intent intent = new Intent(getActivity(), SlidingOverlayActivity.class);
        intent.putExtra(SlidingOverlayActivity.KEY_SLIDING_OVERLAY_ACTIVITY_BUNDLE, bundle);
        startActivity(intent);
        // Turns off the default activity transition so the overlay's own sliding is the only
        // animation.
        getActivity().overridePendingTransition(0, 0);
    }

    private void getDocumentFromAPI() {
        // The field is set before the call starts, so update and the menu treat the fragment as
        // loading from this point on.
        documentApiDataSource = new DocumentApiDataSource();
        SavoAPICallManager.getInstance().startAPI(documentApiDataSource);
    }

    /**
     * Takes over the server's copy. A document on the device keeps showing its downloaded copy and
     * takes only what may have changed since (ratings, comments, tags, compliance, status); it is
     * marked out of date when the server's copy is newer. Any other document is replaced by the
     * server's copy, keeping its kit and download state.
     */
    private void takeServerCopy(Document serverDocument) {
        // On the device, the shown file stays and only server-side metadata is copied. Otherwise
        // the whole object is swapped for the server's.
        if (isDocumentOnDevice()) {
            document.Rating = serverDocument.Rating;
            document.AverageRating = serverDocument.AverageRating;
            document.RatedBy = serverDocument.RatedBy;
            document.CommentCount = serverDocument.CommentCount;
            document.Tags = serverDocument.Tags;
            document.ComplianceSettings = serverDocument.ComplianceSettings;
            document.Flagged = serverDocument.Flagged;
            document.Status = serverDocument.Status;

            // Retired wins over out of date. Example: stored ModifiedDate earlier than the
            // server's gives OUT_OF_DATE, and a null on either side leaves the status alone.
            if (serverDocument.isRetired()) {
                document.setAssetStatus(Document.AssetStatus.ASSET_STATUS_RETIRED);
            } else if (document.ModifiedDate != null && serverDocument.ModifiedDate != null
                    && document.ModifiedDate.before(serverDocument.ModifiedDate)) {
                document.setAssetStatus(Document.AssetStatus.ASSET_STATUS_OUT_OF_DATE);
            }
        } else {
            // The server's object knows nothing of the kit or the device, so the kit id, file
            // location and status are carried over before the swap.
            serverDocument.assetKitId = document.assetKitId;
            serverDocument.setCachedFileLocation(document.getCachedFileLocation());
            serverDocument.setDownloadStatus(document.getDownloadStatus());
            document = serverDocument;
        }

        // Runs in both branches, so the menu rules follow the server's compliance settings.
        assetComplianceSettingHandler.updateComplianceConfig(document);
    }

    /**
     * Copies the download state (status, files, previews found on the device) of the stored
     * copy.
     */
    protected void takeDownloadStateFrom(Document storedDocument) {
        // Passing the fallback from getDocumentFromDB does nothing, because it is the same object.
        if (storedDocument == null || storedDocument == document) {
            return;
        }

        // A customized pair copies both statuses and the PDF file. Any other pair copies just the
        // single status.
        if (document instanceof CustomizedDocument && storedDocument instanceof CustomizedDocument) {
            CustomizedDocument custDoc = (CustomizedDocument) document;
            CustomizedDocument storedCustDoc = (CustomizedDocument) storedDocument;
            custDoc.DownloadStatus = storedCustDoc.DownloadStatus;
            custDoc.downloadStatusPdf = storedCustDoc.downloadStatusPdf;
            custDoc.cachedFileLocationPdf = storedCustDoc.cachedFileLocationPdf;
        } else {
            document.setDownloadStatus(storedDocument.getDownloadStatus());
        }
        // The cached file location is copied in both cases, even when the stored copy is not
        // completed.
        document.setCachedFileLocation(storedDocument.getCachedFileLocation());

        // The previews of a downloaded copy are the ones stored with it.
        if (storedDocument.getDownloadStatus() == DownloadProgressStatus.COMPLETED && storedDocument.Previews != null) {
            // Previews are replaced only for a completed stored copy that has them; otherwise the
            // current previews stay.
            document.Previews = storedDocument.Previews;
        }
    }

    private boolean isParentKitDownloaded() {
        RecommendedKit kit = new PresentationKitFacade().getDownloadedRecommendedKit(getActiveContext(), document.assetKitId);
        // A kit that is missing or not COMPLETED counts as not downloaded.
        return kit != null && kit.getDownloadStatus() == DownloadProgressStatus.COMPLETED;
    }

    private boolean isDocumentOnDevice() {
        return document.getDownloadStatus() == DownloadProgressStatus.COMPLETED;
    }

    private static boolean isDownloadActive(DownloadProgressStatus status) {
        // CANCELING counts as active, so a download cannot restart until cancelling finishes.
        return status == DownloadProgressStatus.STARTING
                || status == DownloadProgressStatus.INPROGRESS
                || status == DownloadProgressStatus.CANCELING;
    }

    private static boolean isRefreshError(SavoError savoError) {
        // These three errors mean the server copy could not be fetched. Any other error stored by
        // a subclass does not block showing the document.
        return savoError == SavoError.API_ERROR || savoError == SavoError.OFFLINE_ERROR
                || savoError == SavoError.NO_PERMISSION_ERROR;
    }

    private static boolean canDownloadCustomizedOriginal(CustomizedDocument custDoc) {
        // A zip URL alone is enough even when CanDownload is false.
        return custDoc.CanDownload()
                || (custDoc.UrlToDownloadZipFile != null && !custDoc.UrlToDownloadZipFile.isEmpty());
    }

    /**
     * The document's file type as the menu names it, e.g. "PPT".
     */
    private String getDocumentTypeLabel() {
        // DocType, upper-cased with the default locale, is preferred. Otherwise the DocumentType
        // enum constant's name is used.
        if (document.DocType != null && !document.DocType.isEmpty()) {
            return document.DocType.toUpperCase(Locale.getDefault());
        }
        return document.getType().name();
    }

    private void showRefreshErrorMessage() {
        SavoMessageView.MessageType messageType;
        // Offline and permission errors get their own messages; any other error gets the generic
        // one.
        if (error == SavoError.OFFLINE_ERROR) {
            messageType = SavoMessageView.MessageType.OFFLINE;
        } else if (error == SavoError.NO_PERMISSION_ERROR) {
            messageType = SavoMessageView.MessageType.NO_PERMISSION;
        } else {
            messageType = SavoMessageView.MessageType.ERROR;
        }
        savoMessageView.showMessage(messageType);

        // Tapping the message tries again, except when the user may not see the document.
        if (error != SavoError.NO_PERMISSION_ERROR) {
            savoMessageView.setOnClickListener(this);
        }
        // The message view replaces the content only on this path; update resets the click state
        // before every choice.
        showView(DetailViewType.DETAIL_MESSAGE_VIEW);
    }

    private void invalidateOptionsMenu() {
        // A nested fragment asks its parent's activity, which owns the visible menu.
        FragmentActivity activity = getParentFragment() != null ? getParentFragment().getActivity() : getActivity();
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    private void showToast(int messageResId) {
        // Dropped once the fragment is detached; a late check callback shows nothing.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), messageResId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One handler per request. Both outcomes clear the pending request before calling update so
     * the loading view goes away.
     */
    private class DocumentResponse implements IProcessResponse<Document> {

        @Override
        public void processResponse(Document result) {
            // Cleared first, so update and isDocumentMenuShown stop treating the fragment as
            // loading.
            documentApiDataSource = null;

            if (result != null) {
                error = null;
                // A successful response also clears an earlier error before the server copy is
                // taken.
                takeServerCopy(result);
            } else {
                // A document on the device is shown from its downloaded copy all the same.
                error = isDocumentOnDevice() ? null : SavoError.API_ERROR;
            }

            // Redraws whatever the result, choosing between the error and content views from the
            // error just set.
            update();
        }

        @Override
        public void processException(Exception ex) {
            // An expired session resets the app; the call is left pending and nothing is shown.
            if (!SavoExceptionHandler.handleException(ex)) {
                // Same order as a response: the pending request is cleared before the error is
                // chosen.
                documentApiDataSource = null;

                // A failure is ignored for a downloaded document, which is shown from the device.
                if (isDocumentOnDevice()) {
                    error = null;
                } else if (ex instanceof SocketException || ex instanceof UnknownHostException) {
                    // Socket and unknown host errors mean no connection and show the offline
                    // message, which offers a retry.
                    error = SavoError.OFFLINE_ERROR;
                } else if (ex instanceof ForbiddenException) {
                    // A forbidden response shows the permission message, which has no retry.
                    error = SavoError.NO_PERMISSION_ERROR;
                } else {
                    error = SavoError.API_ERROR;
                }

                // Redraws once the error is settled.
                update();
            }
        }

        /**
         * Nothing to prepare; the loading view already shows because documentApiDataSource was
         * set.
         */
        @Override
        public void onPreExecute() {
            // do nothing
        }
    }

    /**
     * A new instance is created for each fetch. Its reference is the pending-request marker that
     * onDestroy passes to stopAPI.
     */
    private class DocumentApiDataSource implements ISavoAPIDataSource {

        @Override
        public RestClient getRestClient() {
            // The path is built when the client is requested, from the id of the document held at
            // that time.
            return RestClientFactory.getApiRestClient("documents/" + document.getId());
        }

        @Override
        public Class getResponseClassType() {
            // The response body is mapped to a Document, which DocumentResponse receives.
            return Document.class;
        }

        @Override
        public IProcessResponse getResponseHandler() {
            // Each call gets a new handler; they all write to this fragment's fields.
            return new DocumentResponse();
        }

        @Override
        public boolean returnRawData() {
            // False asks for the parsed Document rather than the raw response data.
            return false;
        }
    }
}
