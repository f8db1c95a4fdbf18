package com.galladex.android.apps.mobile.ui.document.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.SavoTaskManager;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.AssetKit;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.ui.FullscreenActivity;
import com.galladex.android.apps.mobile.ui.document.FullScreenPreviewInteraction;
import com.galladex.android.apps.mobile.ui.helper.ActivityConstants;
import com.galladex.android.apps.mobile.ui.helper.UIHelper;
import com.galladex.android.apps.mobile.ui.view.GestureInterceptLayout;

/**
 * This fragment provides a common frame-work for any kind of viewer to enable
 * full screen view mode for itself. Extending classes can just provide the view
 * they want to render but inside full screen the UI updates are handled
 * automatically here.
 */
public abstract class FullScreenSupportPhoneFragment<T extends IDownloadableItem> extends
		Fragment implements FullscreenActivity.IFullScreenActivityCallback,
		FullScreenPreviewInteraction.IFullScreenPreviewInteractionCallback,
		View.OnClickListener, GestureInterceptLayout.OnGestureInterceptListener, TaskStatusListener {

	/**
	 * The Constant BUNDLE_KEY_DOWNLOADABLE_ITEM.
	 */
	public static final String BUNDLE_KEY_DOWNLOADABLE_ITEM = "FSSDPIPF::DownloadableItem";

	/**
	 * The Constant BUNDLE_KEY_INNER_BUNDLE.
	 */
	public static final String BUNDLE_KEY_INNER_BUNDLE = "FSSDPIPF::BundleData";

	/**
	 * The Constant BUNDLE_KEY_IS_FULLSCREEN.
	 */
	private static final String BUNDLE_KEY_IS_FULLSCREEN = "FSSDPIPF::IsInFullscreen";

	/**
	 * The count down timer used to auto-hide controls from screen in full
	 * screen mode.
	 */
	private AutoHideOverlayLayoutCountDownTimer countDownTimer;

	/**
	 * The button fullscreen toggler.
	 */
	protected ImageButton buttonFullscreenToggler;

	/**
	 * The item that has to be previewed.
	 */
	protected T downloadableItem;

	/**
	 * The gesture intercept layout that will contain preview in full screen.
	 */
	protected GestureInterceptLayout layoutContent;

	/**
	 * The overlay layout that contains various elements showing on preview.
	 */
	protected ViewGroup layoutOverlay;

	/**
	 * The text view that shows current page count in overlay.
	 */
	protected TextView textViewCurrentPage;

	/**
	 * Indicates whether preview is in full screen mode.
	 */
	private boolean isInFullScreen;

	/**
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a top-level fragment is retained across configuration changes, because the
		// framework does not allow a nested child fragment to be retained.
		if (getParentFragment() == null) {
			setRetainInstance(true);
		}

		// The item, the full screen flag and the inner view-mode bundle all come from the
		// arguments. Without arguments downloadableItem stays null, and the dereference below then
		// fails.
		Bundle arguments = getArguments();
		if (arguments != null) {
			// download status will come from database later
			downloadableItem = (T) arguments
					.getSerializable(FullScreenSupportPhoneFragment.BUNDLE_KEY_DOWNLOADABLE_ITEM);
			// This flag is true only when enterFullScreen built the arguments. It decides in
			// initialize() whether the overlay is auto-hidden and gestures are intercepted.
			isInFullScreen = arguments.getBoolean(FullScreenSupportPhoneFragment.BUNDLE_KEY_IS_FULLSCREEN, false);
			syncViewModeUsingBundle(arguments
					.getBundle(FullScreenSupportPhoneFragment.BUNDLE_KEY_INNER_BUNDLE));
		}

		// register this preview for interaction callbacks
		FullScreenPreviewInteraction.addNewPreviewRef(this);

		// The stored status and cached file location override whatever was serialized into the
		// arguments, since the serialized copy may be stale.
		Document document = getDocumentFromDB();
		if (document != null) {
			downloadableItem.setDownloadStatus(document.getDownloadStatus());
			downloadableItem.setCachedFileLocation(document.getCachedFileLocation());
		}
		// Both fields begin with the same status. taskStatusChanged acts only when a new status
		// differs from oldDownloadStatus.
		initialDownloadStatus = downloadableItem.getDownloadStatus();
		oldDownloadStatus = downloadableItem.getDownloadStatus();
	}

	/**
	 * Initial download status.
	 */
	protected DownloadProgressStatus initialDownloadStatus;

	/**
	 * Old download status.
	 */
	protected DownloadProgressStatus oldDownloadStatus;

	/**
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 *      , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so its root layout params are not resolved
		// against the container.
		View view = inflater.inflate(R.layout.fragment_fullscreen_support_document_preview, null);
		layoutOverlay = (ViewGroup) view.findViewById(R.id.layout_overlay);
		textViewCurrentPage = (TextView) view.findViewById(R.id.text_view_current_page);

		buttonFullscreenToggler = (ImageButton) view.findViewById(R.id.button_fullscreen);

		layoutContent = (GestureInterceptLayout) view.findViewById(R.id.layout_content);
		// The subclass content must be added before initialize(), because initialize() ends in
		// update() and that can touch the subclass views.
		layoutContent.addView(getContentView(inflater, container, savedInstanceState));

		initialize();
		return view;
	}

	/**
	 * @see android.support.v4.app.Fragment#onViewCreated
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The listener is registered per item id here and removed in onDestroy. A view recreated
		// on a retained instance therefore registers again.
		SavoTaskManager.getInstance(getActivity()).addTaskStatusListenerForTaskWithId(
				downloadableItem.getUniqueId(), this);
	}

	/**
	 * Gets the content view.
	 * 
	 * @param inflater
	 *            the inflater
	 * @param container
	 *            the container
	 * @param savedInstanceState
	 *            the saved instance state
	 * @return the content view
	 */
	protected abstract View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	/**
	 * Initializes the view based on whether it is in full screen mode or not.
	 */
	protected void initialize() {
		buttonFullscreenToggler.setOnClickListener(this);

		if (isInFullScreen) {
			buttonFullscreenToggler.setImageResource(R.drawable.fullscreen_exit_icon);
			buttonFullscreenToggler.setScaleType(ImageView.ScaleType.CENTER);

			textViewCurrentPage.setBackgroundResource(R.drawable.bg_overlay_text_view);

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// The padding is 10dp converted to pixels. For example, density 2.0 gives 20px.
			int padding = (int) (10 * metrics.density);
			textViewCurrentPage.setPadding(padding, 0, padding, 0);

			textViewCurrentPage.setTextColor(Color.WHITE);

			// align the content to the top of the parent
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutContent.getLayoutParams();
			// Changing the existing params in place is enough, because addView or layout has not
			// run again yet in this pass.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			layoutContent.setOnGestureInterceptListener(this);
			// Full screen opens with the overlay shown, and it hides itself after the timer runs
			// out.
			autoHideLayoutOverlay();
		}
		update();
	}

	/*
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener is removed and the interaction registry drops this preview, so events no
		// longer reach a destroyed fragment.
		SavoTaskManager.getInstance(getActivity()).removeTaskStatusListenerForTaskWithId(
				downloadableItem.getUniqueId(), this);
		FullScreenPreviewInteraction.removePreviewRef(this);
	}

	/*
	 * @see com.galladex.android.apps.mobile.ui.FullscreenActivity.
	 * IFullScreenActivityCallback#onBackButtonPressed()
	 */
	@Override
	public boolean onBackButtonPressed() {
		// do nothing
		return false;
	}

	/*
	 * @see com.galladex.android.apps.mobile.ui.FullscreenActivity.
	 * IFullScreenActivityCallback#onActivityBackPressed()
	 */
	@Override
	public boolean onActivityBackPressed() {
		// Returning false leaves back handling to the activity after the result intent has been
		// set.
		exitFullScreen();
		return false;
	}

	/*
	 * @see
	 * com.galladex.android.apps.mobile.ui.view.GestureInterceptLayout.
	 * OnGestureInterceptListener#onSingleTapDetected()
	 */
	@Override
	public void onSingleTapDetected() {
		if (isInFullScreen) {
			// A tap hides a visible overlay at once. When the overlay is hidden, a tap shows it
			// again and restarts the hide timer.
			if (layoutOverlay.getVisibility() == View.VISIBLE) {
				layoutOverlay.setVisibility(View.GONE);
			} else {
				autoHideLayoutOverlay();
			}
		}
	}

	@Override
	public void onSlideToLeft() {
		// left empty on purpose
	}

	@Override
	public void onSlideToRight() {
		// left empty on purpose
	}

	private class AutoHideOverlayLayoutCountDownTimer extends CountDownTimer {
		/**
		 * Automatically hide overlay after this many milliseconds has passed.
		 */
		private static final int AUTO_HIDE_AFTER_MS = 2 * 1000;

		/**
		 * Instantiates a new auto hide overlay layout count down timer.
		 */
		public AutoHideOverlayLayoutCountDownTimer() {
			// The interval equals the total time, so onTick does no useful work and only onFinish
			// matters, which fires after 2000 ms.
			super(AUTO_HIDE_AFTER_MS, AUTO_HIDE_AFTER_MS);
		}

		@Override
		public void onFinish() {
			layoutOverlay.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// left empty on purpose
		}
	}

	/**
	 * Auto hide after some pre-defined seconds. If overlay is already visible,
	 * it will restart the count down timer.
	 */
	private void autoHideLayoutOverlay() {
		layoutOverlay.setVisibility(View.VISIBLE);
		// A single timer is reused. Cancelling it before start() resets the 2 s countdown, so
		// repeated taps keep the overlay visible.
		if (countDownTimer == null) {
			countDownTimer = new AutoHideOverlayLayoutCountDownTimer();
			countDownTimer.start();
		} else {
			countDownTimer.cancel();
			countDownTimer.start();
		}
	}

	/**
	 * Exit full screen.
	 */
	private void exitFullScreen() {
		Activity activity = getActivity();
		// This has an effect only when the host is FullscreenActivity. In the embedded viewer it
		// does nothing.
		if (activity != null && activity instanceof FullscreenActivity) {
			Intent intent = new Intent();
			// The current view mode goes back to the caller, so the embedded viewer can resume at
			// the same position.
			intent.putExtra(FullScreenSupportPhoneFragment.BUNDLE_KEY_INNER_BUNDLE,
					getBundleToSyncViewMode());

			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

	/**
	 * Gets the bundle to sync view mode from viewer hosting this full screen
	 * viewer.
	 * 
	 * @return the bundle to sync view mode
	 * @see #syncViewModeUsingBundle(Bundle)
	 */
	protected abstract Bundle getBundleToSyncViewMode();

	/**
	 * This method is called to update viewer contents based on it's internal
	 * state. Implementers should verify what is to be used as preview, e.g.
	 * downloaded file, server URL, etc.
	 */
	protected abstract void update();

	/*
	 * @see
	 * com.galladex.android.apps.mobile.ui.document.FullScreenPreviewInteraction.
	 * IFullScreenPreviewInteractionCallback#syncView(android.os.Bundle)
	 */
	@Override
	public void syncView(Bundle bundle) {
		syncViewModeUsingBundle(bundle);
	}

	/**
	 * Sync view mode using bundle.
	 * 
	 * @param bundle
	 *            the bundle from which data will be extracted to sync view.
	 *            Specific information like current page, audio duration, page
	 *            type, etc should be retrieved from this bundle for
	 *            initialization of view.
	 */
	protected abstract void syncViewModeUsingBundle(Bundle bundle);

	/**
	 * Enter full screen.
	 */
	private void enterFullScreen() {
		Bundle bundle = new Bundle();
		// The fragment class is passed along, so the full screen activity can create the same
		// viewer type.
		bundle.putSerializable("fullscreenActivityBundle", this.getClass());
		bundle.putSerializable(
				FullScreenSupportPhoneFragment.BUNDLE_KEY_DOWNLOADABLE_ITEM,
				downloadableItem);
		// The new instance reads this flag in onCreate and starts in full screen mode.
		bundle.putBoolean(FullScreenSupportPhoneFragment.BUNDLE_KEY_IS_FULLSCREEN, true);
		bundle.putBundle(FullScreenSupportPhoneFragment.BUNDLE_KEY_INNER_BUNDLE,
				getBundleToSyncViewMode());

		Intent intent = new Intent(getActivity(), FullscreenActivity.class);
		intent.putExtra("fullscreenActivityBundle", bundle);

		// start from the parent fragment when nested
		Fragment parentFragment = UIHelper.getParentFragment(this);
		(parentFragment != null ? parentFragment : this).startActivityForResult(
				intent, ActivityConstants.REQUEST_CODE_DOCUMENT_PREVIEW_FULLSCREEN_PHONE);
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View) , this
	 *      is for full screen button click
	 */
	@Override
	public void onClick(View v) {
		if (v == buttonFullscreenToggler) {
			if (isInFullScreen) {
				exitFullScreen();
			} else {
				enterFullScreen();
			}
		}
	}

	@Override
	public Context getActiveContext() {
		FragmentActivity activity = getActivity();
		// A nested fragment answers with its parent's activity.
		return getParentFragment() != null ? getParentFragment().getActivity() : activity;
	}

	@Override
	public void taskStatusChanged(String taskId, TaskEvent event) {
		// Events for other tasks, and null events, are ignored.
		if (event == null || !taskId.equals(downloadableItem.getUniqueId())) {
			return;
		}
		downloadableItem.setDownloadStatus(event.getProgressStatus());
		// Only real status transitions are handled. Repeated events with the same status do not
		// trigger update().
		if (downloadableItem.getDownloadStatus() != oldDownloadStatus) {

			oldDownloadStatus = downloadableItem.getDownloadStatus();

			// For CustomizedDocument only the status is tracked, and the viewer is never
			// refreshed.
			if (downloadableItem instanceof CustomizedDocument) {
				return;
			}
			// A refresh happens when the download completes, or when an item that was complete at
			// the last refresh becomes CANCELED or ERROR, so the preview can fall back.
			if (downloadableItem.getDownloadStatus() == DownloadProgressStatus.COMPLETED
					|| (initialDownloadStatus == DownloadProgressStatus.COMPLETED
							&& (downloadableItem.getDownloadStatus() == DownloadProgressStatus.CANCELED || downloadableItem
									.getDownloadStatus() == DownloadProgressStatus.ERROR))) {
				// start completed task
				if (downloadableItem.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
					DownloadedItemsFacade downloadItemsFacade = new DownloadedItemsFacade();
					// After completion the cached file location is re-read from the database,
					// because the event carries only a status: a document's through
					// getDocumentFromDB (which knows kits), a post's from the downloaded items.
					IDownloadableItem dItem = downloadableItem instanceof Document ? getDocumentFromDB()
							: downloadItemsFacade.getDownloadedItem(getActivity(), downloadableItem.getId());
					if (dItem != null) {
						downloadableItem.setCachedFileLocation(dItem.getCachedFileLocation());
					}
				}
				update();
				// The baseline moves to the current status, so a later failure is compared with
				// what was last shown.
				initialDownloadStatus = downloadableItem.getDownloadStatus();
			}
		}
	}

	protected Document getDocumentFromDB() {
		Document item = null;
		Document document;
		DownloadedItemsFacade itemsFacade;
		if (downloadableItem instanceof Document) {
			document = (Document) downloadableItem;
			// Items that belong to a kit are looked up inside the kit, but only when that kit is
			// fully downloaded. Otherwise the downloaded items table is used.
			if (document.assetKitId != null && getParentKitIfDownloaded() != null) {
				PresentationKitFacade kitDb = new PresentationKitFacade();
				item = kitDb.getAssetInsideKit(getActivity(), document.assetKitId, document.getId());
			} else {
				itemsFacade = new DownloadedItemsFacade();
				item = (Document) itemsFacade.getDownloadedItem(getActivity(), document.getId());
			}
		}
		return item;
	}

	private AssetKit getParentKitIfDownloaded() {
		RecommendedKit element = null;
		if (downloadableItem instanceof Document) {
			if (((Document) downloadableItem).assetKitId == null) {
				return null;
			}
			element = new PresentationKitFacade().getDownloadedRecommendedKit(getActiveContext(),
					((Document) downloadableItem).assetKitId);
			// A kit counts only when its status is COMPLETED. A partial kit is treated as absent.
			if (element == null || element.getDownloadStatus() != DownloadProgressStatus.COMPLETED) {
				element = null;
			}
		}
		return element;
	}
}
