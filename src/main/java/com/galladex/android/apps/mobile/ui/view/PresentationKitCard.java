/*
 * Card view that shows one asset kit, either a recommended kit or a local presentation kit, and
 * keeps its progress and update overlays in step with background tasks.
 * configureForPresentationKit first detaches from the previous kit. It then loads the stored copy
 * of the kit from the database into latestKit or latestPresentationKit, fills in the title, item
 * count, date and preview, and registers the card with SavoTaskManager for the kit id and every
 * asset id. Task events then arrive in taskStatusChanged: the kit's own id drives the download
 * overlay, and asset ids drive the updating overlay and the get-update button. Tapping that button
 * while online starts an update through PresentationKitUpdater.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.PresentationKitUpdater;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.network.NetworkHelper;
import com.galladex.android.apps.mobile.core.service.SavoTaskManager;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.database.facade.RecommendedKitFacade;
import com.galladex.android.apps.mobile.model.AssetKit;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.PresentationKit;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.util.DateUtils;
import com.galladex.android.apps.mobile.util.FileUtils;

import java.util.Date;
import java.util.Iterator;

public class PresentationKitCard
extends RelativeLayout
implements TaskStatusListener,
View.OnClickListener {
	/**
	 * Kit bound by the last configureForPresentationKit call, or replaced by updateKit; its
	 * UniqueId and asset ids are the task ids registered in setDownloadListener and removed again
	 * in resetDownloadListener.
	 */
	private AssetKit presentationKit;
	private TextView textViewTitle;
	private ImageView recKitBadgeImage;
	private TextView textViewItemCount;
	private TextView textViewCreatedDate;
	private TextView textViewUpdatedDate;
	private RelativeLayout layoutGetUpdate;
	private SavoImageLoadingView imageViewKitImage;
	private View updateInProgressView;
	private View downloadProgressView;
	private TextView progressStatusText;
	private ProgressBar downloadProgressBar;
	private View cardHighlightView;
	/**
	 * True while the updating overlay is visible. It is checked before showing the overlay so
	 * repeated INPROGRESS events do not redo the work, and it is kept in step only by
	 * showUpdatingInProgressView and hideUpdatingInProgressView.
	 */
	private boolean isUpdatingShown;
	/**
	 * Stored copy of a recommended kit read from the database; a stored ModifiedDate later than
	 * the bound kit's means an update exists. It stays null for local kits, which is how
	 * taskStatusChanged tells the two kinds apart.
	 */
	private RecommendedKit latestKit;
	/**
	 * Stored copy of a local presentation kit; task events change its asset statuses and updating
	 * flag, and it is written back through PresentationKitFacade.
	 */
	private PresentationKit latestPresentationKit;

	public PresentationKitCard(Context context) {
		super(context);
		this.initialize();
	}

	public PresentationKitCard(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.initialize();
	}

	public PresentationKitCard(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
		this.initialize();
	}

	/**
	 * prepareForReuse must run while presentationKit still holds the previous kit, because it
	 * unregisters that kit's task ids; an AssetKit of neither subtype is stored but gets no
	 * details shown after the reset.
	 */
	public void configureForPresentationKit(AssetKit assetKit) {
		this.prepareForReuse();
		this.presentationKit = assetKit;
		if (this.presentationKit instanceof RecommendedKit) {
			this.configureForDownloadedPresentationKit(this.presentationKit);
		} else if (this.presentationKit instanceof PresentationKit) {
			this.configureForLocalPresentationKit(this.presentationKit);
		}
	}

	private void configureForDownloadedPresentationKit(AssetKit assetKit) {
		if (assetKit != null) {
			this.latestKit = new RecommendedKitFacade().getAssetKitItem(this.getContext(), assetKit.getUniqueId());
			this.showKitDetails();
			// Replays a download that is already starting or being cancelled as an event with zero
			// progress, so the card shows the same overlay a live event would give.
			DownloadProgressStatus downloadProgressStatus = ((RecommendedKit)this.presentationKit).getDownloadStatus();
			if (downloadProgressStatus == DownloadProgressStatus.STARTING || downloadProgressStatus == DownloadProgressStatus.CANCELING) {
				this.setupKitViewForEvent(new TaskEvent(0.0f, 0.0f, downloadProgressStatus));
			}
			this.setDownloadListener();
			// An update is only offered once the recommended kit has been fully downloaded
			boolean downloadCompleted = !(this.presentationKit instanceof RecommendedKit) || downloadProgressStatus == DownloadProgressStatus.COMPLETED;
			// The update button is also held back while any asset is still at STARTING, and is
			// shown only when the stored ModifiedDate is later than the bound one.
			if (downloadCompleted && !this.isUpdatingInProgress() && this.isUpdateAvailable()) {
				this.showGetUpdateView();
			}
		}
	}

	private void configureForLocalPresentationKit(AssetKit assetKit) {
		if (assetKit != null) {
			// Reads the stored copy by the bound kit's id; the flags of this copy, not of the
			// bound object, drive the views below.
			this.latestPresentationKit = (PresentationKit)new PresentationKitFacade().getPresentationKit(this.getContext(), assetKit.getUniqueId());
			this.showKitDetails();
			this.setDownloadListener();
			if (this.latestPresentationKit.isUpdating()) {
				// Flag set and an update still running: show the overlay once. Flag set but
				// nothing running means the flag is stale, so it is cleared and saved, and the
				// update is offered again if assets are still out of date.
				if (this.latestPresentationKit.isUpdateInProgress()) {
					if (!this.isUpdatingShown) {
						this.showUpdatingInProgressView();
					}
				} else if (this.latestPresentationKit.isUpdating()) {
					this.latestPresentationKit.setIsUpdating(false);
					new PresentationKitFacade().addOrUpdatePresentationKit(this.getContext(), this.latestPresentationKit);
					if (this.isUpdateAvailable()) {
						this.showGetUpdateView();
					}
				}
			} else if (this.isUpdateAvailable()) {
				this.showGetUpdateView();
			}
		}
	}

	public void highlightCardView(boolean highlighted) {
		int visibility = highlighted ? View.VISIBLE : View.GONE;
		this.cardHighlightView.setVisibility(visibility);
	}

	@Override
	public void onClick(View view) {
		// Only the get-update area is wired to this listener; when offline the button stays
		// visible and a toast shows the network error message.
		if (view == this.layoutGetUpdate) {
			if (new NetworkHelper(this.getContext()).isOnline()) {
				this.hideGetUpdateView();
				// The button is hidden first, so it cannot be tapped again while updateKit runs.
				this.updateKit();
			} else {
				Toast.makeText(this.getContext(), this.getResources().getString(R.string.network_errmsg), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces the card to the kit_card_width by kit_card_height dimensions while keeping the
		// parent's measure modes, so under an EXACTLY spec the parent's size is replaced as well.
		super.onMeasure(View.MeasureSpec.makeMeasureSpec((int)this.getResources().getDimension(R.dimen.kit_card_width), View.MeasureSpec.getMode(widthMeasureSpec)), View.MeasureSpec.makeMeasureSpec((int)this.getResources().getDimension(R.dimen.kit_card_height), View.MeasureSpec.getMode(heightMeasureSpec)));
	}

	@Override
	public void taskStatusChanged(String taskId, TaskEvent taskEvent) {
		if (taskEvent != null) {
			// Events for the kit id drive the download overlay; any other id is an asset id,
			// routed by which stored copy was loaded.
			if (taskId.equalsIgnoreCase(this.presentationKit.UniqueId)) {
				this.setupKitViewForEvent(taskEvent);
			} else if (this.latestKit != null) {
				this.setupDownloadedPresentationKitViewForEvent(taskId, taskEvent);
			} else if (this.latestPresentationKit != null) {
				this.setupLocalPresentationKitViewForEvent(taskId, taskEvent);
			}
		}
	}

	private void setupKitViewForEvent(TaskEvent taskEvent) {
		DownloadProgressStatus downloadProgressStatus = taskEvent.getProgressStatus();
		// STARTING and CANCELING show the overlay with a status line and no bar, and INPROGRESS
		// adds the bar. The terminal statuses only record the status on a recommended kit and
		// change no visibility here. The stored status is what
		// configureForDownloadedPresentationKit replays and what showKitDetails uses to pick the
		// preview.
		switch (downloadProgressStatus) {
			case STARTING: {
				this.downloadProgressView.setVisibility(View.VISIBLE);
				this.downloadProgressBar.setVisibility(View.GONE);
				this.progressStatusText.setText(this.getResources().getString(R.string.download_initializing));
				if (this.presentationKit instanceof RecommendedKit) {
					((RecommendedKit)this.presentationKit).setDownloadStatus(downloadProgressStatus);
				}
				return;
			}
			case INPROGRESS: {
				this.downloadProgressView.setVisibility(View.VISIBLE);
				this.downloadProgressBar.setVisibility(View.VISIBLE);
				// updateProgress truncates the progress for the bar, so 42.7 becomes 42, while the
				// text gets the float itself.
				this.updateProgress(taskEvent.getProgress(), taskEvent.getTotalFileSize());
				return;
			}
			case CANCELING: {
				this.downloadProgressView.setVisibility(View.VISIBLE);
				this.downloadProgressBar.setVisibility(View.GONE);
				this.progressStatusText.setText(this.getResources().getString(R.string.download_canceling));
				if (this.presentationKit instanceof RecommendedKit) {
					((RecommendedKit)this.presentationKit).setDownloadStatus(downloadProgressStatus);
				}
				return;
			}
			case COMPLETED: 
			case ERROR: 
			case CANCELED: {
				if (!(this.presentationKit instanceof RecommendedKit)) return;
				((RecommendedKit)this.presentationKit).setDownloadStatus(downloadProgressStatus);
				return;
			}
			default:
				break;
		}
	}

	private void setupDownloadedPresentationKitViewForEvent(String taskId, TaskEvent taskEvent) {
		// Only asset tasks of the stored kit count: a terminal status of any one asset hides the
		// overlay, and INPROGRESS shows it once.
		if (this.latestKit.containsDocumentWithId(taskId)) {
			if (taskEvent.getProgressStatus() == DownloadProgressStatus.COMPLETED || taskEvent.getProgressStatus() == DownloadProgressStatus.ERROR || taskEvent.getProgressStatus() == DownloadProgressStatus.CANCELED) {
				this.hideUpdatingInProgressView();
			} else if (taskEvent.getProgressStatus() == DownloadProgressStatus.INPROGRESS && !this.isUpdatingShown) {
				this.showUpdatingInProgressView();
			}
		}
	}

	private void setupLocalPresentationKitViewForEvent(String taskId, TaskEvent taskEvent) {
		// Ignores task ids that are not among the stored kit's assets.
		if (!this.latestPresentationKit.containsDocumentWithId(taskId)) return;
		if (taskEvent.getProgressStatus() == DownloadProgressStatus.COMPLETED || taskEvent.getProgressStatus() == DownloadProgressStatus.ERROR || taskEvent.getProgressStatus() == DownloadProgressStatus.CANCELED) {
			// Marks only the matching asset as up to date once it completes. The kit's updating flag is cleared and
			// saved only after no out-of-date asset remains, so the overlay stays until the last
			// asset finishes.
			Iterator iterator = this.latestPresentationKit.Assets.iterator();
			while (iterator.hasNext()) {
				Document document = (Document)iterator.next();
				// Only the first asset with a matching id is handled, because of the break below.
				if (!taskId.equalsIgnoreCase(document.getUniqueId())) continue;
				if (taskEvent.getProgressStatus() == DownloadProgressStatus.COMPLETED && document.getAssetStatus() == Document.AssetStatus.ASSET_STATUS_OUT_OF_DATE) {
					// A completion only promotes an asset that was marked out of date; assets in
					// any other status are left alone.
					document.setAssetStatus(Document.AssetStatus.ASSET_STATUS_UP_TO_DATE);
				}
				if (taskEvent.getProgressStatus() != DownloadProgressStatus.COMPLETED) {
					// A failed or cancelled update leaves the asset out of date, so it is offered again.
					this.hideUpdatingInProgressView();
					if (this.isUpdateAvailable()) {
						this.showGetUpdateView();
					}
				} else if (this.latestPresentationKit.getNumberOfOutOfDateAssets() == 0 && this.latestPresentationKit.isUpdating()) {
					this.latestPresentationKit.setIsUpdating(false);
					new PresentationKitFacade().addOrUpdatePresentationKit(this.getContext(), this.latestPresentationKit);
					this.hideUpdatingInProgressView();
				}
				break;
			}
			return;
		}
		// INPROGRESS shows the overlay only for a kit flagged as updating and only when it is not
		// already shown; other non-terminal statuses are ignored.
		if (taskEvent.getProgressStatus() != DownloadProgressStatus.INPROGRESS) return;
		if (this.isUpdatingShown) return;
		if (!this.latestPresentationKit.isUpdating()) return;
		this.showUpdatingInProgressView();
	}

	private void initialize() {
		// Inflates the item layout into this card and caches its child views. Every constructor
		// runs this, so the fields are set before configureForPresentationKit or prepareForReuse
		// touch them.
		inflate(this.getContext(), R.layout.view_presentation_kits_item, this);
		this.imageViewKitImage = (SavoImageLoadingView)this.findViewById(R.id.imageViewKitImage);
		this.recKitBadgeImage = (ImageView)this.findViewById(R.id.recKitBadge);
		this.textViewTitle = (TextView)this.findViewById(R.id.textViewKitTitle);
		this.textViewItemCount = (TextView)this.findViewById(R.id.textViewKitItemCount);
		this.textViewCreatedDate = (TextView)this.findViewById(R.id.textViewKitCreatedDate);
		this.textViewUpdatedDate = (TextView)this.findViewById(R.id.textViewKitUpdatedDate);
		this.layoutGetUpdate = (RelativeLayout)this.findViewById(R.id.layoutKitGetUpdate);
		this.updateInProgressView = this.findViewById(R.id.updatingProgressView);
		this.downloadProgressView = this.findViewById(R.id.layoutKitDownloadProgess);
		this.progressStatusText = (TextView)this.findViewById(R.id.downloadProgressStatus);
		this.downloadProgressBar = (ProgressBar)this.findViewById(R.id.downloadProgressbar);
		this.cardHighlightView = this.findViewById(R.id.cardSelectView);
		this.layoutGetUpdate.setOnClickListener(this);
	}

	/**
	 * For a recommended kit, an update exists only when both dates are set and the bound
	 * ModifiedDate is strictly earlier than the stored one: bound at time 100 and stored at 200
	 * gives true, and equal times give false.
	 */
	private boolean isUpdateAvailable() {
		boolean updateAvailable = false;
		if (this.presentationKit instanceof RecommendedKit) {
			if (this.latestKit == null) {
				return false;
			}
			Date storedModifiedDate = this.latestKit.ModifiedDate;
			Date boundModifiedDate = ((RecommendedKit)this.presentationKit).ModifiedDate;
			if (storedModifiedDate != null && boundModifiedDate != null && boundModifiedDate.before(storedModifiedDate)) {
				updateAvailable = true;
			}
			return updateAvailable;
		}
		// For a local kit, any stored asset counted as out of date makes an update available; with
		// no stored copy there is none.
		if (!(this.presentationKit instanceof PresentationKit)) {
			return false;
		}
		if (this.latestPresentationKit == null) return false;
		if (this.latestPresentationKit.getNumberOfOutOfDateAssets() <= 0) return false;
		return true;
	}

	private void updateKit() {
		// The updater is passed this card. When it returns a kit, that kit replaces the bound one
		// and becomes the stored copy for its subtype; on null the card keeps its current state.
		AssetKit assetKit = new PresentationKitUpdater().updateKit(this.getContext(), this.presentationKit, this);
		if (assetKit == null) return;
		this.presentationKit = assetKit;
		if (this.presentationKit instanceof RecommendedKit) {
			this.latestKit = (RecommendedKit)this.presentationKit;
		} else if (this.presentationKit instanceof PresentationKit) {
			this.latestPresentationKit = (PresentationKit)this.presentationKit;
		}
		this.showKitDetails();
	}

	private boolean isUpdatingInProgress() {
		// True as soon as any asset is at STARTING; a null or empty asset list gives false.
		if (this.presentationKit.Assets == null) return false;
		if (this.presentationKit.Assets.size() <= 0) return false;
		Iterator iterator = this.presentationKit.Assets.iterator();
		do {
			if (!iterator.hasNext()) return false;
		} while (((Document)iterator.next()).getDownloadStatus() != DownloadProgressStatus.STARTING);
		return true;
	}

	private void setDownloadListener() {
		// Registers for the kit id and each asset id so that both download events and per-asset
		// update events reach taskStatusChanged; resetDownloadListener removes the same ids.
		SavoTaskManager.getInstance(this.getContext()).addTaskStatusListenerForTaskWithId(this.presentationKit.UniqueId, this);
		if (this.presentationKit.Assets == null || this.presentationKit.Assets.size() <= 0) return;
		Iterator iterator = this.presentationKit.Assets.iterator();
		while (iterator.hasNext()) {
			Document document = (Document)iterator.next();
			SavoTaskManager.getInstance(this.getContext()).addTaskStatusListenerForTaskWithId(document.getUniqueId(), this);
		}
	}

	private void resetDownloadListener() {
		SavoTaskManager.getInstance(this.getContext()).removeTaskStatusListenerForTaskWithId(this.presentationKit.UniqueId, this);
		if (this.presentationKit.Assets == null || this.presentationKit.Assets.size() <= 0) return;
		Iterator iterator = this.presentationKit.Assets.iterator();
		while (iterator.hasNext()) {
			Document document = (Document)iterator.next();
			SavoTaskManager.getInstance(this.getContext()).removeTaskStatusListenerForTaskWithId(document.getUniqueId(), this);
		}
	}

	private void updateProgress(float progress, float totalFileSize) {
		this.downloadProgressBar.setProgress((int)progress);
		// The format gets the float progress, a literal percent character and the size text from
		// FileUtils, whose input is first truncated to int.
		String string = String.format(this.getResources().getString(R.string.download_progress_text_size), progress, '%', FileUtils.getFileSize((int)totalFileSize, this.getContext()));
		this.progressStatusText.setText(string);
	}

	private void prepareForReuse() {
		// Listeners are removed only when a kit was bound before; on first use presentationKit is
		// null.
		if (this.presentationKit != null) {
			this.resetDownloadListener();
		}
		// Clears both stored copies so that routing in taskStatusChanged and isUpdateAvailable
		// start from nothing for the new kit.
		this.latestKit = null;
		this.latestPresentationKit = null;
		this.downloadProgressBar.setProgress(0);
		this.downloadProgressView.setVisibility(View.GONE);
		this.recKitBadgeImage.setVisibility(View.GONE);
		this.hideUpdatingInProgressView();
		this.hideGetUpdateView();
		// Shows the default kit icon as the background until a preview loads.
		this.imageViewKitImage.mImageView.setBackgroundResource(RecommendedKit.getDefaultIcon());
		this.cardHighlightView.setVisibility(View.GONE);
	}

	private void showKitDetails() {
		this.textViewTitle.setText(this.presentationKit.Name);
		int itemCount = 0;
		// A null asset list counts as zero items; for example, 5 assets select the plural form for
		// 5.
		if (this.presentationKit != null && this.presentationKit.Assets != null) {
			itemCount = this.presentationKit.Assets.size();
		}
		String itemCountText = this.getResources().getQuantityString(R.plurals.items_inside_kit_count, itemCount, itemCount);
		this.textViewItemCount.setText(itemCountText);
		// The date line shows the updated date when one is set and otherwise the created date;
		// DateUtils receives the localized word for today.
		String dateText = this.presentationKit.UpdatedDate != null ? String.format(this.getResources().getString(R.string.updated_date), DateUtils.getDateDispMessage(this.presentationKit.UpdatedDate, this.getResources().getString(R.string.dateutils_today))) : String.format(this.getResources().getString(R.string.created_date), DateUtils.getDateDispMessage(this.presentationKit.CreatedDate, this.getResources().getString(R.string.dateutils_today)));
		this.textViewCreatedDate.setText(dateText);
		if (this.presentationKit instanceof RecommendedKit) {
			this.recKitBadgeImage.setVisibility(View.VISIBLE);
			// A fully downloaded recommended kit uses its local preview; otherwise the stored
			// copy's preview URL is used, and with no stored copy the default icon stays.
			if (((RecommendedKit)this.presentationKit).getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
				this.loadPreviewImage();
			} else if (this.latestKit != null) {
				this.loadCardImageForURL(this.latestKit.getPreviewUrl());
			}
		} else if (this.presentationKit instanceof PresentationKit) {
			this.recKitBadgeImage.setVisibility(View.GONE);
			this.loadPreviewImage();
		}
	}

	private void loadPreviewImage() {
		// Prefers the downloaded preview and falls back to the remote preview URL.
		String previewUri = this.presentationKit.getDownloadedPreviewUri();
		if (previewUri != null) {
			this.imageViewKitImage.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			this.imageViewKitImage.loadImageForUrl(previewUri);
		} else {
			this.loadCardImageForURL(this.presentationKit.getPreviewUrl());
		}
	}

	private void loadCardImageForURL(String url) {
		if (url != null) {
			this.imageViewKitImage.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			this.imageViewKitImage.loadImageForUrl(url);
		} else {
			// A null URL clears the image resource, leaving only the default background set in
			// prepareForReuse.
			this.imageViewKitImage.mImageView.setImageResource(0);
		}
	}

	private void showGetUpdateView() {
		String updateText;
		// Swaps the date and item count for the update line; hideGetUpdateView reverses these four
		// visibilities.
		this.layoutGetUpdate.setVisibility(View.VISIBLE);
		this.textViewCreatedDate.setVisibility(View.GONE);
		this.textViewItemCount.setVisibility(View.GONE);
		this.textViewUpdatedDate.setVisibility(View.VISIBLE);
		if (this.presentationKit instanceof RecommendedKit) {
			String updatedDateFormat = this.getResources().getString(R.string.updated_date);
			String todayText = this.getResources().getString(R.string.dateutils_today);
			// Recommended kits show the stored copy's modified date; every caller here runs this
			// only after isUpdateAvailable returned true, which needs latestKit to be set.
			updateText = String.format(updatedDateFormat, DateUtils.getDateDispMessage(this.latestKit.ModifiedDate, todayText));
		} else if (this.presentationKit instanceof PresentationKit && this.latestPresentationKit != null) {
			// Local kits show how many assets are out of date; with no stored copy, null is set as
			// the text.
			updateText = String.format(this.getResources().getString(R.string.updated_text), this.latestPresentationKit.getNumberOfOutOfDateAssets());
		} else {
			updateText = null;
		}
		this.textViewUpdatedDate.setText(updateText);
	}

	private void hideGetUpdateView() {
		this.layoutGetUpdate.setVisibility(View.GONE);
		this.textViewUpdatedDate.setVisibility(View.GONE);
		this.textViewCreatedDate.setVisibility(View.VISIBLE);
		this.textViewItemCount.setVisibility(View.VISIBLE);
	}

	private void showUpdatingInProgressView() {
		this.isUpdatingShown = true;
		this.updateInProgressView.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the item count's space in the layout under the overlay.
		this.textViewItemCount.setVisibility(View.INVISIBLE);
	}

	private void hideUpdatingInProgressView() {
		this.isUpdatingShown = false;
		this.updateInProgressView.setVisibility(View.GONE);
		this.textViewItemCount.setVisibility(View.VISIBLE);
	}
}
