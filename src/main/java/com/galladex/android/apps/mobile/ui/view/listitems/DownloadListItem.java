/*
 * Binds a downloadable item to a list row and keeps its progress bar, status badge, retry and
 * cancel buttons in step with the item's download. configureForItem resets the row, loads the
 * item's stored status from the database, lays out the views for that status and registers the row
 * as a task listener keyed by the item's unique id; prepareForReuse detaches the listener of the
 * item bound before. taskStatusChanged reloads state only when the reported status changes, and
 * otherwise just updates the progress text and bar. Subclasses override the layout, the database
 * lookup, retry and progress toggling to change the row.
 */
package com.galladex.android.apps.mobile.ui.view.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.AnalyticsDataFactory;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventActions;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventCategory;
import com.galladex.android.apps.mobile.analytics.AnalyticsServiceManager;
import com.galladex.android.apps.mobile.analytics.IAnalyticsDataModel;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.DownloadActionType;
import com.galladex.android.apps.mobile.core.service.DownloadHelper;
import com.galladex.android.apps.mobile.core.service.DownloadType;
import com.galladex.android.apps.mobile.core.service.SavoTaskManager;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.model.ThingType;
import com.galladex.android.apps.mobile.ui.main.SlideOutMenuItemType;
import com.galladex.android.apps.mobile.ui.view.SavoGenericListItem;

public class DownloadListItem extends SavoGenericListItem implements View.OnClickListener, TaskStatusListener {

    /**
     * Item bound to this row; its unique id keys the task listener and its id keys the database
     * lookups. It stays null until the first configureForItem.
     */
    protected IDownloadableItem mCurrentDownloadedAsset;
    protected ImageButton mDownloadCancelButton;
    protected ImageButton mDownloadRetryButton;
    protected TextView mProgressStatusTextView;
    /**
     * Status seen in the last task event; a change triggers a full reload, so it starts at NONE.
     */
    protected DownloadProgressStatus oldDownloadStatus = DownloadProgressStatus.NONE;
    protected ProgressBar mDownloadProgressbar;
    protected ImageView mDowStatusImageView;
    protected SlideOutMenuItemType mSlideOutMenuItemType;
    protected ISavoItem mSavoItem;

    public DownloadListItem(Context context) {
        super(context);
    }

    public DownloadListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void configureForItem(ISavoItem item, SlideOutMenuItemType type) {
        this.configureForItem(item, type, true);
    }

    @Override
    public void configureForItem(ISavoItem item, SlideOutMenuItemType type, boolean status) {
        mSavoItem = item;
        mSlideOutMenuItemType = type;
        super.configureForItem(item, type, status);
        // Runs before setUpForAsset so the listener still attached to the previous item is removed
        // and the widgets are reset before the new item replaces it.
        prepareForReuse();
        // The item must implement IDownloadableItem or this cast throws.
        setUpForAsset((IDownloadableItem) item);
        SavoTaskManager savoTaskManager = SavoTaskManager.getInstance(getContext());
        // From here on, events for the new item's unique id reach taskStatusChanged.
        savoTaskManager.addTaskStatusListenerForTaskWithId(mCurrentDownloadedAsset.getUniqueId(), this);

        // Resets the background; subclasses may replace it after this call.
        setBackgroundResource(R.drawable.selector_list_item_activated);
    }

    @Override
    public void onClick(View v) {
        // Each button logs an analytics event before acting: cancel goes through the task manager
        // by the item's unique id, retry through the overridable retryDownload.
        if (v == mDownloadCancelButton) {
            IAnalyticsDataModel analyticsData = AnalyticsDataFactory.createEventHit(AnalyticsEventCategory.DOCUMENT, AnalyticsEventActions.CANCEL_DOWNLOAD, null, 0l);
            AnalyticsServiceManager.getInstance().send(analyticsData);
            SavoTaskManager taskManager = SavoTaskManager.getInstance(getContext());
            taskManager.cancelTaskWithId(mCurrentDownloadedAsset.getUniqueId());
        } else if (v == mDownloadRetryButton) {
            IAnalyticsDataModel analyticsData = AnalyticsDataFactory.createEventHit(AnalyticsEventCategory.DOCUMENT, AnalyticsEventActions.RETRY_DOWNLOAD, null, 0l);
            AnalyticsServiceManager.getInstance().send(analyticsData);
            retryDownload();
        }
    }

    @Override
    public void taskStatusChanged(String taskId, TaskEvent event) {
        if (event != null) {
            String gettingTaskId = taskId;

            // Events for other tasks are ignored.
            if (gettingTaskId.equals(mCurrentDownloadedAsset.getUniqueId())) {

                String str = "";
                DownloadProgressStatus progressStatus = event.getProgressStatus();

                // Only a status change reloads the state from the database and redraws the icon
                // and views; repeated INPROGRESS events skip this and update only the progress.
                if (oldDownloadStatus != progressStatus) {
                    setUpForAsset(mCurrentDownloadedAsset);
                    setIcon(mCurrentDownloadedAsset.getIconRes());
                    oldDownloadStatus = progressStatus;
                }

                // Progress is written only for INPROGRESS events, after any reload above.
                if (progressStatus == DownloadProgressStatus.INPROGRESS) {
                    float progress = event.getProgress();
                    // Example: progress 42.5 with a total of 2048 bytes formats the total as 2.00
                    // KB, and the bar receives 42 after the int cast.
                    str = getProgressText(progress,event.getTotalFileSize());
                    updateDownloadProgress((int) progress, str);
                }
            }
        }
    }

    @Override
    protected void initializeComponents() {
        super.initializeComponents();
        mProgressStatusTextView = (TextView) findViewById(R.id.asset_download_progress_info);
        mDowStatusImageView = (ImageView) findViewById(R.id.asset_icon_status);
        mDownloadCancelButton = (ImageButton) findViewById(R.id.asset_download_cancel);
        // Both buttons send clicks to onClick here, which tells them apart by identity.
        mDownloadCancelButton.setOnClickListener(this);
        mDownloadProgressbar = (ProgressBar) findViewById(R.id.asset_download_progressbar);
        mDownloadRetryButton = (ImageButton) findViewById(R.id.image_view_retry_download);
        mDownloadRetryButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.downloadscreen_list_item;
    }

    /**
     * Puts every download widget into the idle state and detaches the listener of the item still
     * bound, so a recycled row stops receiving its old item's events.
     */
    protected void prepareForReuse() {
        mProgressStatusTextView.setText(null);
        mDowStatusImageView.setImageBitmap(null);
        mDownloadCancelButton.setVisibility(View.GONE);
        mDownloadRetryButton.setVisibility(View.GONE);
        mDownloadProgressbar.setProgress(0);
        toggleProgressView(false);

        if (mCurrentDownloadedAsset != null) {
            SavoTaskManager taskManager = SavoTaskManager.getInstance(this.getContext());
            taskManager.removeTaskStatusListenerForTaskWithId(mCurrentDownloadedAsset.getUniqueId(), this);
        }
    }

    /**
     * True shows the progress bar and text and hides the detail, badge and retry; false does the
     * reverse but leaves retry as it is. The cancel button appears only for DOCUMENT and ASSET_KIT
     * items, so showing progress needs a bound item.
     */
    protected void toggleProgressView(boolean showProgress) {
        if (showProgress) {
            mDownloadProgressbar.setVisibility(View.VISIBLE);
            mProgressStatusTextView.setVisibility(View.VISIBLE);
            detailTextView.setVisibility(View.GONE);
            mDowStatusImageView.setVisibility(View.GONE);
            mDownloadRetryButton.setVisibility(View.GONE);

            if (mCurrentDownloadedAsset.getThingType() == ThingType.DOCUMENT || mCurrentDownloadedAsset.getThingType() == ThingType.ASSET_KIT) {
                mDownloadCancelButton.setVisibility(View.VISIBLE);
                // Re-enabled here because the CANCELING case disables it again after this call.
                mDownloadCancelButton.setEnabled(true);
            }
        } else {
            mDownloadProgressbar.setVisibility(View.GONE);
            mProgressStatusTextView.setVisibility(View.GONE);
            detailTextView.setVisibility(View.VISIBLE);
            mDowStatusImageView.setVisibility(View.VISIBLE);
            mDownloadCancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts as a new download using the item's own download source type.
     */
    protected void retryDownload() {
        DownloadType type = mCurrentDownloadedAsset.getDownloadSourceType();
        DownloadHelper.getInstance().startDownload(mCurrentDownloadedAsset, type, DownloadActionType.NEW);
    }

    /**
     * Binds the item, refreshes its status from storage, then lays out the views for that status.
     */
    private void setUpForAsset(IDownloadableItem asset) {
        mCurrentDownloadedAsset = asset;
        updateDownloadStatusFromDB();
        setUpViewForDownloadState();
    }

    protected void updateDownloadStatusFromDB() {
        // A Document with an asset kit id is looked up inside its kit and any other item in the
        // downloaded items store; no stored row sets the status to NONE but leaves the cached
        // location as it was.
        if (mCurrentDownloadedAsset instanceof Document && ((Document) mCurrentDownloadedAsset).assetKitId != null) {
            Document aDocument = new PresentationKitFacade().getAssetInsideKit(getContext(), ((Document) mCurrentDownloadedAsset).assetKitId, mCurrentDownloadedAsset.getId());
            if (aDocument != null) {
                mCurrentDownloadedAsset.setDownloadStatus(aDocument.DownloadStatus);
                mCurrentDownloadedAsset.setCachedFileLocation(aDocument.getCachedFileLocation());
            } else {
                mCurrentDownloadedAsset.setDownloadStatus(DownloadProgressStatus.NONE);
            }
        } else {
            IDownloadableItem aDownloadableAsset = new DownloadedItemsFacade().getDownloadedItem(getContext(), mCurrentDownloadedAsset.getId());
            if (aDownloadableAsset != null) {
                mCurrentDownloadedAsset.setDownloadStatus(aDownloadableAsset.getDownloadStatus());
                mCurrentDownloadedAsset.setCachedFileLocation(aDownloadableAsset.getCachedFileLocation());
                // Customized documents also carry their PDF status across.
                if (aDownloadableAsset instanceof CustomizedDocument) {
                    ((CustomizedDocument) mCurrentDownloadedAsset).downloadStatusPdf = ((CustomizedDocument) aDownloadableAsset).downloadStatusPdf;
                }
            } else {
                mCurrentDownloadedAsset.setDownloadStatus(DownloadProgressStatus.NONE);
            }
        }
    }

    private void updateDownloadProgress(int progress, String progressPercent) {
        mProgressStatusTextView.setText(progressPercent);
        mDownloadProgressbar.setProgress(progress);
    }

    private void setUpViewForDownloadState() {
        // Order matters: the progress toggle can show the badge before setDownloadStatusImage
        // hides it, and retry visibility is decided last from the status alone.
        setUpProgressBarForStatus();
        setDownloadStatusImage();
        updateDocumentImage();
        setUpDocumentRetryVisibility();
    }

    protected void setUpDocumentRetryVisibility() {
        switch (mCurrentDownloadedAsset.getDownloadStatus()) {
            // Retry is offered only after a failure or a cancel.
            case ERROR:
            case CANCELED:
                mDownloadRetryButton.setVisibility(View.VISIBLE);
                break;
            default:
                mDownloadRetryButton.setVisibility(View.GONE);
                break;
        }
    }

    protected void updateDocumentImage() {
        switch (mCurrentDownloadedAsset.getDownloadStatus()) {
            // Items whose download is still active are dimmed to 0.6 alpha.
            case INPROGRESS:
            case CANCELING:
            case STARTING:
                itemImage.setAlpha(0.6f);
                break;
            default:
                itemImage.setAlpha(1f);

        }
    }

    protected void setDownloadStatusImage() {
        switch (mCurrentDownloadedAsset.getDownloadStatus()) {
            // Downloaded badge for CACHED or COMPLETED, warning badge for ERROR or CANCELED, no
            // badge otherwise.
            case CACHED:
            case COMPLETED:
                mDowStatusImageView.setVisibility(View.VISIBLE);
                mDowStatusImageView.setImageResource(R.drawable.icon_badge_downloaded);
                break;
            case ERROR:
            case CANCELED:
                mDowStatusImageView.setVisibility(View.VISIBLE);
                mDowStatusImageView.setImageResource(R.drawable.icon_badge_warning);
                break;
            default:
                mDowStatusImageView.setVisibility(View.GONE);
                break;
        }
    }

    protected void setUpProgressBarForStatus() {
        switch (mCurrentDownloadedAsset.getDownloadStatus()) {
            // While canceling, the progress stays visible but the cancel button is disabled and
            // the text reads as canceling.
            case CANCELING:
                toggleProgressView(true);
                mDownloadCancelButton.setEnabled(false);
                mProgressStatusTextView.setText(getResources().getString(R.string.download_canceling));
                break;
            // STARTING sets the initializing text and falls through to INPROGRESS to show the
            // progress views.
            case STARTING:
                mProgressStatusTextView.setText(getResources().getString(R.string.download_initializing));
            case INPROGRESS:
                toggleProgressView(true);
                break;
            default:
                toggleProgressView(false);
                break;
        }
    }

    /**
     * Builds the progress label from the percent and the total size, scaled to the largest unit
     * not exceeding it and shown with two decimals.
     */
    private String getProgressText(float progressPercent,double filesize){
        String str;

        // A size of 1 or less is treated as unknown and shows the initializing text instead.
        if (filesize <= 1) {
            str = getResources().getString(R.string.download_initializing);
        } else {
            String total = "";

            // The upper bound of each unit is inclusive: 1024 shows as 1024.00 Bytes and 1048576
            // as 1024.00 KB.
            if (filesize <= 1024) {
                total = String.format("%.2f %s", filesize, "Bytes");
            } else if (filesize > 1024 && filesize <= 1048576) {
                total = String.format("%.2f %s", (filesize / 1024), "KB");
            } else if (filesize > 1048576 && filesize <= 1073741824) {
                total = String.format("%.2f %s", (filesize / 1048576), "MB");
            } else {
                total = String.format("%.2f %s", (filesize / 1073741824), "GB");
            }
            // The format string receives the percent as a float, a literal percent character and
            // the formatted total.
            str = String.format(getResources().getString(R.string.download_progress_text_size),progressPercent,'%',total);
        }

        return  str;
    }
}
