/*
 * Extends the kit row with download state. configureForKit first detaches the row from the
 * previous kit's task listener and resets the progress widgets. It then binds the new kit, applies
 * the kit's stored download status and registers with SavoTaskManager under that kit's unique id.
 * taskStatusChanged receives events, redraws the layout only when the status value changes, and
 * pushes percentage and size text while the status is INPROGRESS. The created date and the
 * progress text share the row: while one shows, the other is hidden.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.SavoTaskManager;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.model.RecommendedKit;

public class RecommendedKitListItem extends RecommendedKitItem implements TaskStatusListener {

    protected ProgressBar mDownloadProgressbar;

    protected TextView mProgressStatusTextView;

    private ImageView mImageViewDownloadBadge;

    /**
     * Holds the last status applied to the views; incoming events are compared with it, so layout
     * changes happen only on a transition.
     */
    private DownloadProgressStatus mDownloadProgressStatus;

    /**
     * The kit currently bound. prepareForReuse uses it to find the listener registration to
     * remove, and it is null until the first configureForKit.
     */
    private RecommendedKit mRecommendedKit;

    public RecommendedKitListItem(Context context) {
        super(context);
    }

    public RecommendedKitListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendedKitListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mDownloadProgressbar = (ProgressBar) findViewById(R.id.kit_download_progressbar);
        mProgressStatusTextView = (TextView) findViewById(R.id.kit_download_progress_info);
        mImageViewDownloadBadge = (ImageView) findViewById(R.id.downloadedRecKitBadge);
    }

    @Override
    public void configureForKit(RecommendedKit recommendedKit) {
        // Must run before mRecommendedKit is overwritten, because it unregisters using the
        // previous kit's id.
        prepareForReuse();

        mRecommendedKit = recommendedKit;
        mDownloadProgressStatus = recommendedKit.getDownloadStatus();
        super.configureForKit(recommendedKit);

        if (mDownloadProgressStatus != null) {
            // A null status leaves the default layout that prepareForReuse set up.
            setupViewForDownloadStatus();
        }

        SavoTaskManager.getInstance(getContext()).addTaskStatusListenerForTaskWithId(recommendedKit.getUniqueId(), this);
    }

    @Override
    public void taskStatusChanged(String taskUniqueId, TaskEvent event) {
        // Events for other task ids are ignored, so a row recycled to another kit never shows the
        // old kit's progress.
        if (event != null && taskUniqueId.equalsIgnoreCase(mRecommendedKit.getUniqueId())) {
            if (mDownloadProgressStatus != event.getProgressStatus()) {
                mDownloadProgressStatus = event.getProgressStatus();
                setupViewForDownloadStatus();
            }

            if (event.getProgressStatus() == DownloadProgressStatus.INPROGRESS) {
                float progress = event.getProgress();
                // The float progress is truncated for the bar, so 42.7 sets 42, while the text
                // receives the unrounded value.
                updateDownloadProgress((int) progress, getProgressText(progress, event.getTotalFileSize()));

            }
        }
    }

    /**
     * Expects mDownloadProgressStatus to be non-null. STARTING shows the initializing text without
     * the bar, INPROGRESS shows both bar and text, and COMPLETED hides them and shows the
     * downloaded badge. Any other status only hides the progress widgets and leaves the badge as
     * it was.
     */
    private void setupViewForDownloadStatus() {
        switch (mDownloadProgressStatus) {
            case STARTING:
                setupViewForDownloadInitializing();
                break;
            case INPROGRESS:
                showProgressView();
                break;
            case COMPLETED:
                setupViewForDownloadComplete();
                break;
            default:
                hideProgressView();
                break;
        }
    }

    private void setupViewForDownloadInitializing() {
        mImageViewDownloadBadge.setVisibility(GONE);
        mDownloadProgressbar.setVisibility(GONE);
        mProgressStatusTextView.setVisibility(VISIBLE);
        mTextViewCreatedDate.setVisibility(GONE);
        mProgressStatusTextView.setText(getResources().getString(R.string.download_initializing));
    }

    private void setupViewForDownloadComplete() {
        hideProgressView();
        mImageViewDownloadBadge.setVisibility(VISIBLE);
    }

    private void setupViewForDefaultDownloadStatus() {
        hideProgressView();
        mImageViewDownloadBadge.setVisibility(GONE);
    }

    private void showProgressView() {
        mImageViewDownloadBadge.setVisibility(GONE);
        mDownloadProgressbar.setVisibility(VISIBLE);
        mProgressStatusTextView.setVisibility(VISIBLE);
        mTextViewCreatedDate.setVisibility(GONE);
    }

    private void hideProgressView() {
        mDownloadProgressbar.setVisibility(GONE);
        mProgressStatusTextView.setVisibility(GONE);
        mTextViewCreatedDate.setVisibility(VISIBLE);
    }

    // Remove any existing listener for reuse
    private void prepareForReuse() {
        // Resets to the no-download state: progress widgets hidden, created date shown, badge
        // hidden.
        setupViewForDefaultDownloadStatus();
        mDownloadProgressbar.setProgress(0);
        mProgressStatusTextView.setText(null);

        if (mRecommendedKit != null) {
            SavoTaskManager.getInstance(getContext()).removeTaskStatusListenerForTaskWithId(
                    mRecommendedKit.getUniqueId(), this);
        }
    }

    private void updateDownloadProgress(int progress, String text) {
        mProgressStatusTextView.setText(text);
        mDownloadProgressbar.setProgress(progress);
    }

    /**
     * A size of 1 or less is treated as unknown and yields the initializing text. Otherwise the
     * size is scaled by powers of 1024 and given two decimals. For example, 2,500,000 is above
     * 1,048,576 and not above 1,073,741,824, so it becomes 2500000 / 1048576, shown as 2.38 MB.
     */
    private String getProgressText(float progress, double totalFileSize) {

        String finalText;

        if (totalFileSize <= 1) {
            finalText = getResources().getString(R.string.download_initializing);
        } else {

            String size;
            if (totalFileSize <= 1024) {
                size = String.format("%.2f %s", totalFileSize, "Bytes");
            } else if (totalFileSize > 1024 && totalFileSize <= 1024 * 1024) {
                size = String.format("%.2f %s", totalFileSize / 1024, "KB");
            } else if (totalFileSize > 1024 * 1024 && totalFileSize <= (1024 * 1024 * 1024)) {
                size = String.format("%.2f %s", (totalFileSize / (1024 * 1024)), "MB");
            } else {
                size = String.format("%.2f %s", (totalFileSize / (1024 * 1024 * 1024)), "GB");
            }

            // Arguments are passed in this order: the progress value, the percent character, then
            // the size text.
            finalText = String.format(getResources().getString(R.string.download_progress_text_size), progress, '%',
                    size);
        }

        return finalText;

    }
}
