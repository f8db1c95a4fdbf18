/*
 * Shows a customized document in a download list row, adding a line naming the file it was created
 * from and a greyed-out look when the row is disabled. It builds on DownloadListItem.
 * configureForItem stores the menu type and item before calling the parent, because the parent's
 * reset and progress steps call back into overrides here that read the menu type and clear the
 * created-from text. The parent's database lookup and retry are replaced with customized-document
 * versions that also carry PDF state and choose a ZIP, PDF or RAW download. A task event reporting
 * COMPLETED rebinds the row as enabled.
 */
package com.galladex.android.apps.mobile.ui.view.listitems;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.DownloadActionType;
import com.galladex.android.apps.mobile.core.service.DownloadHelper;
import com.galladex.android.apps.mobile.core.service.DownloadType;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.database.facade.CustomizedDocsFacade;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.main.SlideOutMenuItemType;

public class CustomizedDocListItem extends DownloadListItem implements View.OnClickListener {

    /**
     * Line naming the source file, shown only for the CUSTOMIZED_DOCS menu type and never while
     * download progress is showing.
     */
    private TextView textViewCustomizedFromText;
    /**
     * Read by toggleProgressView and taskStatusChanged, so it must be set before the parent's
     * configureForItem runs.
     */
    private SlideOutMenuItemType slideOutMenuItemType;
    /**
     * Item last configured, kept so that a COMPLETED event can rebind the same item.
     */
    private ISavoItem currentSavoItem;
    /**
     * Read only by updateView, so setMarked does not repaint by itself; it takes effect on the
     * next configureForItem.
     */
    boolean isMarked;

    public CustomizedDocListItem(Context context) {
        super(context);
    }

    public CustomizedDocListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizedDocListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void configureForItem(ISavoItem item, SlideOutMenuItemType type) {
       // A row configured without a status is treated as enabled.
       this.configureForItem(item, type, true);
    }

    @Override
    public void configureForItem(ISavoItem item, SlideOutMenuItemType type, boolean status) {

        // Both fields are set first because super.configureForItem below calls the overridden
        // prepareForReuse and toggleProgressView, and toggleProgressView reads
        // slideOutMenuItemType.
        currentSavoItem = item;
        slideOutMenuItemType = type;

        // Only the customized-docs screen shows the created-from line, so the title is cut to one
        // line there to leave room; elsewhere it may take two.
        if (slideOutMenuItemType == SlideOutMenuItemType.CUSTOMIZED_DOCS) {
            textViewCustomizedFromText.setEnabled(status);
            textViewCustomizedFromText.setVisibility(View.VISIBLE);
            titleTextView.setMaxLines(1);
        } else {
            textViewCustomizedFromText.setVisibility(View.GONE);
            titleTextView.setMaxLines(2);
        }

        // A false status disables the progress widgets and the row itself; the setEnabled override
        // also passes the state to each direct child.
        mProgressStatusTextView.setEnabled(status);
        mDownloadCancelButton.setEnabled(status);
        mDownloadProgressbar.setEnabled(status);
        mDowStatusImageView.setEnabled(status);
        setEnabled(status);

        // The parent clears the row, reloads the download state and re-registers the task
        // listener, which also resets the created-from text and the image alpha, so the text and
        // the greyed look are applied after it.
        super.configureForItem(item, type, status);

        // Runs after the parent so its alpha of 1 or 0.2 replaces the 0.6 or 1 set by the parent's
        // updateDocumentImage.
        updateView(status);

        //Set the Content for Created From Text.
        CustomizedDocument document = (CustomizedDocument)item ;
        // The item must be a CustomizedDocument or the cast above throws; OriginalFileName fills
        // the string resource's format argument.
        textViewCustomizedFromText.setText(String.format(getResources().getString(R.string.customized_document_item_created_from_title)
                ,document.OriginalFileName));
    }

    @Override
    public void taskStatusChanged(String taskId, TaskEvent event) {
        // The parent first handles status and progress for this row's task.
        super.taskStatusChanged(taskId, event);
        //Updating the View for PDF status to re-enable CustomizedDocListItem
        if (event != null) {
            DownloadProgressStatus progressStatus = event.getProgressStatus();
            // Any COMPLETED event rebinds the stored item as enabled, undoing an earlier disabled
            // state; that call also detaches and re-adds the task listener through the parent.
            if(progressStatus == DownloadProgressStatus.COMPLETED){
                this.configureForItem(currentSavoItem,slideOutMenuItemType,true);
            }
        }
    }

    @Override
    protected void prepareForReuse() {
        super.prepareForReuse();
        // Cleared so a reused row shows no stale source name until configureForItem sets it again.
        textViewCustomizedFromText.setText("");
    }

    @Override
    protected void initializeComponents() {
        super.initializeComponents();
        // Adds the created-from view to the parent's lookups, so the layout from
        // getLayoutToInflate must contain this id.
        textViewCustomizedFromText = (TextView) findViewById(R.id.text_view_customized_from_text);
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.view_customized_doc_list_item;
    }

    @Override
    protected void toggleProgressView(boolean showProgress) {
        super.toggleProgressView(showProgress);
        // Hidden while progress shows so it does not appear beside the progress bar, and always
        // hidden outside CUSTOMIZED_DOCS; for example CUSTOMIZED_DOCS with showProgress false
        // shows it.
        if (showProgress || slideOutMenuItemType != SlideOutMenuItemType.CUSTOMIZED_DOCS)
            textViewCustomizedFromText.setVisibility(View.GONE);
        else
            textViewCustomizedFromText.setVisibility(View.VISIBLE);

    }

    @Override
    protected void updateDownloadStatusFromDB() {
        // Reads the customized-documents store instead of the parent's lookups, keyed by the item
        // id.
        CustomizedDocument downloadedCurtomizedDocument = new CustomizedDocsFacade().getDownloadedCustomizedDocument(getContext(), mCurrentDownloadedAsset.getId());
        if (downloadedCurtomizedDocument != null) {
            // Copies both the main file's and the PDF's status and location onto the bound item so
            // the later status checks see the stored values.
            mCurrentDownloadedAsset.setDownloadStatus(downloadedCurtomizedDocument.DownloadStatus);
            mCurrentDownloadedAsset.setCachedFileLocation(downloadedCurtomizedDocument.getCachedFileLocation());
            ((CustomizedDocument) mCurrentDownloadedAsset).downloadStatusPdf = downloadedCurtomizedDocument.downloadStatusPdf;
            ((CustomizedDocument) mCurrentDownloadedAsset).cachedFileLocationPdf = downloadedCurtomizedDocument.cachedFileLocationPdf;
        } else {
            // No stored row means neither the main file nor the PDF is downloaded.
            mCurrentDownloadedAsset.setDownloadStatus(DownloadProgressStatus.NONE);
            ((CustomizedDocument) mCurrentDownloadedAsset).downloadStatusPdf = DownloadProgressStatus.NONE;
        }
    }

    @Override
    protected void retryDownload() {
        CustomizedDocument aCustomizedDocument = (CustomizedDocument) mCurrentDownloadedAsset;

        // RAW is the fallback, and a non-empty ZIP URL wins over a PDF URL; for example an empty
        // ZIP URL with a PDF URL set gives PDF.
        DownloadType type = DownloadType.RAW;

        if (aCustomizedDocument.UrlToDownloadZipFile != null && !aCustomizedDocument.UrlToDownloadZipFile.isEmpty()) {
            type = DownloadType.ZIP;
        } else if (aCustomizedDocument.UrlToDownloadPDFFile != null && !aCustomizedDocument.UrlToDownloadPDFFile.isEmpty()) {
            type = DownloadType.PDF;
        }

        // Requests a NEW download action of the chosen type for the bound document.
        DownloadHelper.getInstance().startDownload(aCustomizedDocument, type, DownloadActionType.NEW);
    }

    public void setMarked(boolean marked) {
        isMarked = marked;
    }

    private void updateView(boolean isEnabled) {
        // Saturation 0 turns the image grey and alpha 0.2 fades it for a disabled row; saturation
        // 1 with alpha 1 restores the normal look.
        ColorMatrix colorMatrix = new ColorMatrix();

        if (!isEnabled) {
            colorMatrix.setSaturation(0);
            itemImage.setAlpha(0.2f);
        } else {
            colorMatrix.setSaturation(1);
            itemImage.setAlpha(1f);
        }
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        itemImage.setColorFilter(filter);

        //Setting the View when the item is Marked.
        if (isMarked) {
            // A marked row uses the multiple-selection background and the activated text colors on
            // any device.
            setBackgroundResource(R.drawable.selector_cust_doc_list_item_multiple_selection);
            titleTextView.setTextColor(this.getResources().getColorStateList(R.color.selector_title_text_activated));
            detailTextView.setTextColor(this.getResources().getColorStateList(R.color.selector_sub_title_text_activated));
            textViewCustomizedFromText.setTextColor(this.getResources().getColorStateList(R.color.selector_sub_title_text_activated));
        } else {
            setBackgroundResource(R.drawable.selector_list_item_activated);
            // An unmarked row uses the activated text colors on tablets and the plain ones on
            // other devices.
            if (SavoConf.isDeviceTablet) {
                titleTextView.setTextColor(this.getResources().getColorStateList(R.color.selector_title_text_activated));
                detailTextView.setTextColor(this.getResources().getColorStateList(R.color.selector_sub_title_text_activated));
                textViewCustomizedFromText.setTextColor(this.getResources().getColorStateList(R.color.selector_sub_title_text_activated));
            } else {
                titleTextView.setTextColor(this.getResources().getColorStateList(R.color.selector_title_text));
                detailTextView.setTextColor(this.getResources().getColorStateList(R.color.selector_sub_title_text));
                textViewCustomizedFromText.setTextColor(this.getResources().getColorStateList(R.color.selector_sub_title_text));
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        //Disabling and Enabling the Child Views of this Layout
        for (int index = 0; index < getChildCount();index++){
            // Only direct children are toggled; a child that is itself a layout does not pass the
            // state on to its own children.
            getChildAt(index).setEnabled(enabled);
        }
    }
}
