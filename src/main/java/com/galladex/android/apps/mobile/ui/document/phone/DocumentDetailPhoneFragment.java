/*
 * Shows one document on a phone: a header with title, rating, subtitle and download badge, above a
 * tabbed pager whose first tab previews the file. getContentView must run first, because it caches
 * the header subviews that updateViews, taskStatusChanged and the badge code all use. updateViews
 * refreshes the header and badge and rebuilds the tabs from the inherited document. Download
 * events for this document swap the header between its progress row and its subtitle and rating,
 * and invalidate the options menu. For customized documents, inflateMenuItemsForCustDoc then
 * rebuilds the menu from two download states: the original's and the PDF version's.
 */
package com.galladex.android.apps.mobile.ui.document.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.DownloadActionType;
import com.galladex.android.apps.mobile.core.service.DownloadHelper;
import com.galladex.android.apps.mobile.core.service.DownloadType;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.model.Asset;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DocumentType;
import com.galladex.android.apps.mobile.ui.customized.UnsupportedCustDocFormatMessageFragment;
import com.galladex.android.apps.mobile.ui.document.DocumentDetailFragment;
import com.galladex.android.apps.mobile.ui.document.DocumentInfoFragment;
import com.galladex.android.apps.mobile.ui.document.FullScreenPreviewInteraction;
import com.galladex.android.apps.mobile.ui.helper.ActivityConstants;
import com.galladex.android.apps.mobile.ui.helper.SiteSettingsHandler;
import com.galladex.android.apps.mobile.ui.landing.phone.SavoTabItem;
import com.galladex.android.apps.mobile.ui.view.AssetHeaderView;
import com.galladex.android.apps.mobile.ui.view.ViewPagerWithTabs;

import java.util.ArrayList;

/**
 * SAVO - Document fragment for Handset.
 * <p/>
 */
public class DocumentDetailPhoneFragment extends DocumentDetailFragment {
    /**
     * Replaced with a new list on every populateDocumentDetailTabView call, so tabs never
     * accumulate across updates.
     */
    private ArrayList<SavoTabItem> tabItemArray = null;
    private AssetHeaderView headerView = null;
    private ViewPagerWithTabs pagerWithTabs = null;

    /**
     * The six header subviews below are looked up inside headerView by getContentView and stay
     * null until it has run.
     */
    private LinearLayout ratingInfo;
    private TextView assetSubtitle;
    private ImageView downloadStatusIcon;

    /* Download progress views in the header */
    private LinearLayout assetDownloadProgressInfo;
    private TextView assetDownloadProgressStatus;
    private ProgressBar assetDownloadProgressbar;


    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_document_detail_phone, container, false);
        headerView = (AssetHeaderView) layout.findViewById(R.id.document_header);
        pagerWithTabs = (ViewPagerWithTabs) layout.findViewById(R.id.viewPagerWithTabs);

        // Lookups go through headerView rather than the whole layout, so these ids are resolved
        // only within the header.
        ratingInfo = (LinearLayout) headerView.findViewById(R.id.rating_info);
        assetSubtitle = (TextView) headerView.findViewById(R.id.asset_sub_title);
        downloadStatusIcon = (ImageView) headerView.findViewById(R.id.asset_icon_status);
        assetDownloadProgressInfo = (LinearLayout) headerView.findViewById(R.id.asset_download_progress);
        assetDownloadProgressStatus = (TextView) headerView.findViewById(R.id.asset_download_progress_status);
        assetDownloadProgressbar = (ProgressBar) headerView.findViewById(R.id.asset_download_progressbar);
        return layout;
    }

    @Override
    protected void initialize() {
        super.initialize();
    }

    @Override
    protected void updateViews() {
        super.updateViews();
        // Order matters: the header is configured before the badge is set from the document's
        // download status, and the tab set is then rebuilt from scratch.
        headerView.configureForAsset(document);
        setDownloadStatusImage();
        populateDocumentDetailTabView();
    }

    @Override
    public void updateRatingFinished(Asset asset) {
        super.updateRatingFinished(asset);
        // The rating update can finish after the fragment is detached; with no activity the header
        // is left alone.
        if (getActivity() != null) {
            headerView.configureForAsset(document);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the phone full-screen preview are handled; the returned bundle carries
        // its view state back.
        if (requestCode == ActivityConstants.REQUEST_CODE_DOCUMENT_PREVIEW_FULLSCREEN_PHONE
                && data != null) {
            Bundle bundle = data.getBundleExtra("FSSDPIPF::BundleData");

            if (bundle != null) {
                FragmentActivity activity = getActivity();
                // When this fragment is nested, the parent fragment's activity receives the sync
                // instead of the one this fragment reports.
                FullScreenPreviewInteraction.handleSyncViewUsingBundle(getParentFragment() != null ?
                        getParentFragment().getActivity() : activity, bundle);
            }
        }
    }

    /**
     * Tab order is preview, comments, info, tags; a CustomizedDocument gets only the preview tab.
     * Each tab gets its own Bundle, under the key its fragment class reads.
     */
    private void populateDocumentDetailTabView() {
        tabItemArray = new ArrayList<SavoTabItem>();
        Bundle bundle;
        // getTabItem picks the preview fragment class from the document type; the title and id are
        // passed through unchanged.
        SavoTabItem previewFrg = getTabItem(getResources().getString(
                R.string.tab_document_preview), 0, document, getActivity());
        bundle = new Bundle();
        bundle.putSerializable("FSSDPIPF::DownloadableItem", document);
        previewFrg.setBundle(bundle);

        tabItemArray.add(previewFrg);

        if (!(document instanceof CustomizedDocument)) { // Regular Document
            SavoTabItem commentFrg = new SavoTabItem(getResources().getString(
                    R.string.tab_document_comments), 0, AssetCommentsFragment.class, getActivity());
            bundle = new Bundle();
            bundle.putSerializable("document", document);
            commentFrg.setBundle(bundle);
            tabItemArray.add(commentFrg);

            SavoTabItem infoFrg = new SavoTabItem(
                    getResources().getString(R.string.tab_document_info), 0, DocumentInfoFragment.class, getActivity());
            bundle = new Bundle();
            bundle.putSerializable("asset", document);
            infoFrg.setBundle(bundle);
            tabItemArray.add(infoFrg);

            SavoTabItem tagsFrg = new SavoTabItem(
                    getResources().getString(R.string.tab_document_tags), 0, AssetTagsFragment.class, getActivity());
            bundle = new Bundle();
            // The tags tab receives only the document's Tags field, not the whole document.
            bundle.putSerializable("assetTags", document.Tags);
            tagsFrg.setBundle(bundle);
            tabItemArray.add(tagsFrg);
        }

        // The child fragment manager nests the tab fragments inside this fragment, so they follow
        // its lifecycle.
        pagerWithTabs.configureForTabItems(tabItemArray, getChildFragmentManager());
    }

    /* Mapping Document type to Fragment class type.
     *  Also Flag before returning
     * i) willFragmentHAndleSwipe = true if certain view inside fragment is implementing horizontal swipe
     */
    private static SavoTabItem getTabItem(String title, int id,
                                          Document document, Context context) {

        // Both locals start as null and false, so a type matched by no case builds a tab item with
        // a null class and no swipe handling.
        Class fragmentClass = null;
        boolean willFragmentHAndleSwipe = false;

        // A CustomizedDocument is previewed by its display type, e.g. a customized document whose
        // display type is PDF gets PdfPreviewFragment with swipe handling on.
        DocumentType documentType = document.getType();
        if (document instanceof CustomizedDocument) {
            documentType = ((CustomizedDocument) document).getDisplayDocumentType();
        }

        // A null type, whether its own or its display type, gets the unsupported-format message
        // fragment.
        if (documentType == null) {
            fragmentClass = UnsupportedCustDocFormatMessageFragment.class;
            willFragmentHAndleSwipe = false;
        } else {

            switch (documentType) {
                case PDF:
                    fragmentClass = PdfPreviewFragment.class;
                    willFragmentHAndleSwipe = true;
                    break;
                case PPT:
                case XLS:
                case DOC:
                case TXT:
                case RTF:
                    fragmentClass = DocumentPreviewFragment.class;
                    willFragmentHAndleSwipe = true;
                    break;
                // Image and multimedia types keep willFragmentHAndleSwipe false, so swipes stay
                // with the tab pager.
                case PNG:
                case JPG:
                case BMP:
                case GIF:
                    fragmentClass = PreviewImageFragment.class;
                    break;
                case MMAUDIO:
                case MMVIDEO:
                    fragmentClass = MultimediaPreviewFragment.class;
                    break;
            }
        }

        SavoTabItem docPreview = new SavoTabItem(title, id, fragmentClass, context);
        docPreview.setWillFragmentHandleSwipe(willFragmentHAndleSwipe);

        return docPreview;
    }

    public static DocumentDetailPhoneFragment newInstance(Document document) {
        // The document goes into the fragment arguments, which Android keeps when it re-creates
        // the fragment.
        DocumentDetailPhoneFragment drFrg = new DocumentDetailPhoneFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("Document", document);
        drFrg.setArguments(bundle);

        return drFrg;
    }


    @Override
    public void taskStatusChanged(String assetId, TaskEvent event) {
        // Events with no data, or for another asset, are ignored; the id is compared with the
        // document's unique id.
        if (event == null || !assetId.equals(document.getUniqueId())) {
            return;
        }

        DownloadProgressStatus status = event.getProgressStatus();
        // Layout changes run only when the status differs from the last one seen, so a stream of
        // INPROGRESS events switches the views once. Invalidating the options menu makes the
        // status-dependent menu items be rebuilt.
        if (oldDownloadStatus != status) {
            oldDownloadStatus = event.getProgressStatus();
            getActivity().invalidateOptionsMenu();

            // STARTING shows the progress row at 0 with the initializing text, because
            // getProgressText treats a total size of 0 as initializing.
            if (status == DownloadProgressStatus.STARTING) {
                setupViewForDownloadInprogress();
                updateProgressForInitializingState();
            } else if (status == DownloadProgressStatus.INPROGRESS) {
                setupViewForDownloadInprogress();
            } else if (status == DownloadProgressStatus.COMPLETED) {
                // On completion the stored copy gives only its download state, for the status
                // badge; the database keeps no rating, so the server's figures stay.
                takeDownloadStateFrom(getDocumentFromDB());
                setupViewForDownloadComplete();
            } else if (status == DownloadProgressStatus.ERROR || status == DownloadProgressStatus.CANCELED) {
                // The progress row gives way to the subtitle again, with the warning badge.
                document.setDownloadStatus(status);
                setupViewForDownloadComplete();
            }
        }

        // This runs on every INPROGRESS event, including the one that just showed the progress
        // row. The cast truncates, e.g. 42.7 becomes 42.
        if (status == DownloadProgressStatus.INPROGRESS) {
            updateDownloadProgress((int) event.getProgress(),
                    getProgressText(event.getProgress(), event.getTotalFileSize()));
        }
    }

    private void setupViewForDownloadComplete() {
        // Hides the progress row and resets the bar to 0, so the next download starts from an
        // empty bar.
        assetDownloadProgressInfo.setVisibility(View.GONE);

        assetDownloadProgressbar.setProgress(0);
        assetSubtitle.setVisibility(View.VISIBLE);
        ratingInfo.setVisibility(View.VISIBLE);
        // The badge is refreshed from the document's status, which the calling branch has already
        // updated.
        setDownloadStatusImage();

    }

    private void setupViewForDownloadInprogress() {
        // INVISIBLE rather than GONE keeps the subtitle's and rating's layout space reserved while
        // the progress row shows.
        assetSubtitle.setVisibility(View.INVISIBLE);
        ratingInfo.setVisibility(View.INVISIBLE);
        assetDownloadProgressInfo.setVisibility(View.VISIBLE);
    }

    private void updateProgressForInitializingState() {
        updateDownloadProgress(0, getProgressText(0f, 0));
    }

    private void updateDownloadProgress(int progress, String text) {
        assetDownloadProgressStatus.setText(text);
        assetDownloadProgressbar.setProgress(progress);
    }

    private void setDownloadStatusImage() {

        // With no document or no status, the badge keeps whatever state it already had.
        if (document == null || document.getDownloadStatus() == null) {
            return;
        }

        // COMPLETED and CACHED show the downloaded badge, ERROR and CANCELED the warning badge;
        // every other status hides the icon.
        switch (document.getDownloadStatus()) {
            case COMPLETED:
            case CACHED:
                downloadStatusIcon.setVisibility(View.VISIBLE);
                downloadStatusIcon.setImageResource(R.drawable.icon_badge_downloaded);
                break;
            case ERROR:
            case CANCELED:
                downloadStatusIcon.setVisibility(View.VISIBLE);
                downloadStatusIcon.setImageResource(R.drawable.icon_badge_warning);
                break;
            default:
                downloadStatusIcon.setVisibility(View.GONE);
                break;
        }

    }

    private String getProgressText(float progress, double totalSize) {
        String progressText = "";
        // A total of 1 byte or less counts as not yet known and gives the initializing text.
        if (totalSize <= 1) {
            progressText = getResources().getString(R.string.download_initializing);
        } else {
            String fileSize;
            // The unit is picked by powers of 1024, e.g. 5,242,880 bytes is above 1048576 and not
            // above 1073741824, so it reads "5.00 MB"; exactly 1024 stays "1024.00 Bytes".
            if (totalSize <= 1024) {
                fileSize = String.format("%.2f %s", totalSize, "Bytes");
            } else if (totalSize > 1024 && totalSize <= 1048576) {
                totalSize /= 1024;
                fileSize = String.format("%.2f %s", totalSize, "KB");
            } else if (totalSize > 1048576 && totalSize <= 1073741824) {
                totalSize /= 1048576;
                fileSize = String.format("%.2f %s", totalSize, "MB");

            } else {
                totalSize /= 1073741824;
                fileSize = String.format("%.2f %s", totalSize, "GB");
            }
            // The resource gets three arguments: the progress as a float, a literal '%' character,
            // and the sized text, so the percent sign comes from an argument, not from the
            // resource text.
            progressText = String.format(getResources().getString(R.string.download_progress_text_size), progress, '%', fileSize);
        }

        return progressText;
    }


    /**
     * The full-menu branch casts document to CustomizedDocument, so this must only be called for
     * customized documents. If the original's status is none of COMPLETED, STARTING, INPROGRESS or
     * CANCELING, only the download menu is shown and the compliance checks below are not reached.
     */
    @Override
    protected void inflateMenuItemsForCustDoc(Menu menu, MenuInflater menuInflater) {
        // Show only download menu to the user until Customization is complete
        if (document.getDownloadStatus() != DownloadProgressStatus.COMPLETED
                && document.getDownloadStatus() != DownloadProgressStatus.STARTING
                && document.getDownloadStatus() != DownloadProgressStatus.INPROGRESS
                && document.getDownloadStatus() != DownloadProgressStatus.CANCELING) {
            menuInflater.inflate(R.menu.menu_cust_doc_download_only, menu);
        } else {
            menuInflater.inflate(R.menu.menu_cust_document_detail, menu);

            MenuItem dloadLatest = menu.findItem(R.id.menu_cust_doc_download_latest);
            MenuItem emailItem = menu.findItem(R.id.menu_cust_doc_email_attachment);
            MenuItem openInItem = menu.findItem(R.id.menu_cust_doc_open_in);
            MenuItem pdfdloadLatest = menu.findItem(R.id.menu_cust_doc_download_latest_pdf);
            MenuItem pdfemailItem = menu.findItem(R.id.menu_cust_doc_email_attachment_pdf);
            MenuItem pdfopenInItem = menu.findItem(R.id.menu_cust_doc_open_in_pdf);

            dloadLatest.setTitle(getCustDocDownloadLatestMenuText());
            emailItem.setTitle(getCustDocEmailAttachmentMenuText());
            openInItem.setTitle(getCustDocOpenInMenuText());

            CustomizedDocument custDoc = (CustomizedDocument) document;

            // While the original is downloading, both download items are disabled. Email and Open
            // are then disabled for the PDF pair if the PDF download is also active, and for the
            // original pair otherwise; the other pair keeps its inflated state.
            if (this.document.getDownloadStatus() == DownloadProgressStatus.STARTING
                    || this.document.getDownloadStatus() == DownloadProgressStatus.INPROGRESS
                    || this.document.getDownloadStatus() == DownloadProgressStatus.CANCELING) {
                dloadLatest.setEnabled(false);
                pdfdloadLatest.setEnabled(false);
                if(custDoc.downloadStatusPdf == DownloadProgressStatus.STARTING
                        || custDoc.downloadStatusPdf == DownloadProgressStatus.INPROGRESS
                        || custDoc.downloadStatusPdf == DownloadProgressStatus.CANCELING){
                    pdfemailItem.setEnabled(false);
                    pdfopenInItem.setEnabled(false);
                }else{
                    emailItem.setEnabled(false);
                    openInItem.setEnabled(false);
                }

            } else {
                // Email and Open of the original depend only on the original status
                emailItem.setEnabled(custDoc.DownloadStatus == DownloadProgressStatus.COMPLETED);
                openInItem.setEnabled(custDoc.DownloadStatus == DownloadProgressStatus.COMPLETED);
                // The PDF pair is enabled only once the PDF version is COMPLETED.
                pdfemailItem.setEnabled(custDoc.downloadStatusPdf == DownloadProgressStatus.COMPLETED);
                pdfopenInItem.setEnabled(custDoc.downloadStatusPdf == DownloadProgressStatus.COMPLETED);


            }

            //Several cases
            if(custDoc.getType() != DocumentType.PDF && custDoc.CanDownloadPDF()){
                // Non-pdf document that has a Pdf version too
                //Set Title based on whether the pdf version exists or not
                if(custDoc.downloadStatusPdf == DownloadProgressStatus.COMPLETED) {
                    // A PDF already downloaded gets the "latest PDF" title; otherwise the item
                    // offers a first PDF download.
                    pdfdloadLatest.setTitle(R.string.menu_download_latest_pdf);
                }else{
                    pdfdloadLatest.setTitle(R.string.menu_download_pdf);
                }

            } else if (custDoc.downloadStatusPdf == DownloadProgressStatus.COMPLETED
                    || custDoc.downloadStatusPdf == DownloadProgressStatus.STARTING
                    || custDoc.downloadStatusPdf == DownloadProgressStatus.INPROGRESS
                    || custDoc.downloadStatusPdf == DownloadProgressStatus.CANCELING){
               // Pdf version exists
               //Remove Originals Menu Items alone
                menu.removeItem(R.id.menu_cust_doc_download_latest);
                menu.removeItem(R.id.menu_cust_doc_email_attachment);
                menu.removeItem(R.id.menu_cust_doc_open_in);
            }else if(custDoc.DownloadStatus == DownloadProgressStatus.COMPLETED
                    || custDoc.DownloadStatus == DownloadProgressStatus.STARTING
                    || custDoc.DownloadStatus == DownloadProgressStatus.INPROGRESS
                    || custDoc.DownloadStatus == DownloadProgressStatus.CANCELING){
                // Only the original's items remain
                menu.removeItem(R.id.menu_cust_doc_download_latest_pdf);
                // If no branch matches, both sets of items stay in the menu.
                menu.removeItem(R.id.menu_cust_doc_email_attachment_pdf);
                menu.removeItem(R.id.menu_cust_doc_open_in_pdf);
            }


            SiteSettingsHandler.getInstance(getActivity()).getTenant();

            // Compliance settings run after the version-based removals and remove the matching
            // item of both versions.
            if (!assetComplianceSettingHandler.canEmailAssetAsAttachment())  {
                menu.removeItem(R.id.menu_cust_doc_email_attachment);
                menu.removeItem(R.id.menu_cust_doc_email_attachment_pdf);
            }

            if (!assetComplianceSettingHandler.canOpenAssetInDevice()) {
                menu.removeItem(R.id.menu_cust_doc_open_in);
                menu.removeItem(R.id.menu_cust_doc_open_in_pdf);
            }
        }
    }

    @Override
    protected void onDownloadActionClicked() {
        // MMAudio/MMVideo are only downloaded raw - No other Action for these types
        if((document.getType() == DocumentType.MMAUDIO) ||
                (document.getType() == DocumentType.MMVIDEO)) {
            // The media download starts straight through DownloadHelper as a RAW download with
            // action NEW, bypassing the superclass handling.
            DownloadHelper.getInstance().startDownload(document,DownloadType.RAW, DownloadActionType.NEW);
        } else {
            super.onDownloadActionClicked();
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.menu_asset_info);
    }
}
