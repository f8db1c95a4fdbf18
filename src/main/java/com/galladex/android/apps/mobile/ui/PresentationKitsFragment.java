/*
 * Keeps one list of kits that the adapter and the database callbacks share. Every load goes
 * through updatePresentationKitsFromDB, whose handler clears and refills that list, moves download
 * listeners from the old recommended kits to the new ones, and calls update() to pick the loading,
 * empty or data view. Loads start on create, on resume when the refresh flag is set, on
 * pull-to-refresh, when a kit download ends, and after a successful asset check. Only some loads
 * ask for an asset check, and the check's own success reloads without one, so checks do not chain.
 */
package com.galladex.android.apps.mobile.ui;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.RecommendedKitsUpdateManager;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.network.CheckForUpdatedVersionTask;
import com.galladex.android.apps.mobile.core.network.NetworkHelper;
import com.galladex.android.apps.mobile.core.service.DownloadHelper;
import com.galladex.android.apps.mobile.core.service.SavoTaskManager;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.database.facade.AbstractFacade;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.AssetKit;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.PresentationKit;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.ui.assetsinkit.AssetsInKitActivity;
import com.galladex.android.apps.mobile.ui.landing.tablet.LandingPageSlideSectionsListener;
import com.galladex.android.apps.mobile.ui.view.PresentationKitCard;
import com.galladex.android.apps.mobile.ui.view.PullToRefreshAdapterViewBase;
import com.galladex.android.apps.mobile.ui.view.PullToRefreshBase;
import com.galladex.android.apps.mobile.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Landing-page section listing the user's presentation kits as cards: the kits the user made
 * (PresentationKit) and the recommended kits downloaded as a whole (RecommendedKit). A tap opens
 * the kit. After a load the downloaded assets of the local kits are checked against the server,
 * so a card can offer "Get update" when an asset is out of date or retired. On tablets a
 * recommended kit dragged from its section is dropped here to download it.
 */
public class PresentationKitsFragment extends LandingPageItemFragment implements TaskStatusListener,
		RecommendedKitsUpdateManager.RecommendedKitsUpdateListener {

	/**
	 * Key of the kit in the bundle that opens AssetsInKitActivity; its presence selects the
	 * presentation kit screen.
	 */
	public static final String KEY_PRESENTATION_KIT = "presentationKit";

	/**
	 * The only list instance. It is created in onCreate, handed to each new adapter, and
	 * afterwards only cleared and refilled, never replaced, so the adapter always sees the current
	 * kits.
	 */
	private ArrayList<AssetKit> presentationKits;
	private PresentationKitAdapter presentationKitAdapter;
	/**
	 * Set by initialize and cleared by onDestroyView; update() draws nothing while it is false.
	 */
	private boolean isViewCreated;
	/**
	 * The fragment's only strong reference to the newest handler; each load replaces it, and
	 * onDestroy sets it to null.
	 */
	private PresentationKitsFromDbResponseHandler presentationKitsFromDbResponseHandler;
	/**
	 * Non-null exactly while a version check is running, which keeps checkForUpdatedAssets from
	 * starting a second one.
	 */
	private CheckForUpdatedVersionTask checkForUpdatedVersionTask;
	/**
	 * The label a drag's clip description must carry for this section to accept the drag.
	 */
	private String KIT_LABEL = "kitInfo";

	/**
	 * Receives the async database result and swaps it into the list the adapter holds. When asked
	 * to, it then checks the downloaded assets of the local kits for newer versions.
	 */
	private class PresentationKitsFromDbResponseHandler implements AbstractFacade.IDatabaseOperationCallback<ArrayList<AssetKit>> {

		/**
		 * True for loads that should be followed by a server check of downloaded assets.
		 */
		private final boolean shouldCheckForUpdates;

		PresentationKitsFromDbResponseHandler(boolean shouldCheckForUpdates) {
			this.shouldCheckForUpdates = shouldCheckForUpdates;
		}

		@Override
		public void onDbOperationComplete(ArrayList<AssetKit> result) {
			// Cleared before update(), so it shows the kits or the empty message instead of the
			// loading view.
			isRefreshing = false;
			pullToRefreshComplete();
			// Listeners for the old kits are removed before the list is cleared, since afterwards
			// they can no longer be reached.
			resetDownloadStatusListener();
			presentationKits.clear();
			// A null result leaves the list empty, so the empty-kits message shows.
			if (result != null) {
				presentationKits.addAll(result);
			}
			setDownloadStatusListener();
			// With no activity the list is still refilled, but the view is not touched and no
			// check starts.
			if (getCurrentActivity() != null) {
				update();
				if (shouldCheckForUpdates) {
					checkForUpdatedAssets();
				}
			}
		}
	}

	/**
	 * Backed by the fragment's list instance, so changes to that list show after
	 * notifyDataSetChanged(). Each row is a PresentationKitCard bound to its kit.
	 */
	private class PresentationKitAdapter extends ArrayAdapter<AssetKit> {

		public PresentationKitAdapter(Context context, ArrayList<AssetKit> kits) {
			super(context, R.layout.view_presentation_kits_item, kits);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PresentationKitCard card;
			// A recycled row is reused only when it is already a card; anything else gets a new
			// card.
			if (convertView instanceof PresentationKitCard) {
				card = (PresentationKitCard) convertView;
			} else {
				card = new PresentationKitCard(getContext());
			}
			// Bound on every call, so a recycled card always shows the kit at this position.
			card.configureForPresentationKit(getItem(position));
			return card;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained so the kit list and listener registrations survive configuration changes.
		setRetainInstance(true);
		presentationKits = new ArrayList<AssetKit>();
		// Registered for the fragment's whole life, paired with the removal in onDestroy.
		RecommendedKitsUpdateManager.getInstance().addRecommendedKitsUpdateListener(this);
		// Makes update() show the loading view until the first database result arrives.
		isRefreshing = true;
		// Whatever the refresh flag asked for is covered by this first load.
		new SavoPreferences(getCurrentActivity()).setPresentationKitsRefreshFlag(false);
		// True, so the first load is followed by an asset check.
		updatePresentationKitsFromDB(true);
	}

	@Override
	protected void initialize(View mainView) {
		super.initialize(mainView);
		// A new adapter per view, wrapping the same list the database handler refills.
		presentationKitAdapter = new PresentationKitAdapter(getCurrentActivity(), presentationKits);
		setHeaderTitle(getResources().getString(R.string.presentationKitsMenuTitle));
		setAdapterToPullDownToRefreshView(presentationKitAdapter);
		// update() does nothing until this is set, so results arriving before the view exists are
		// only stored.
		isViewCreated = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Kits made, changed or deleted on other screens raise the flag; the list is read again
		// when the landing page shows.
		SavoPreferences savoPreferences = new SavoPreferences(getCurrentActivity());
		if (savoPreferences.getPresentationKitsRefreshFlag()) {
			savoPreferences.setPresentationKitsRefreshFlag(false);
			updatePresentationKitsFromDB(true);
		}
	}

	@Override
	protected void update() {
		if (getCurrentActivity() != null && isViewCreated) {
			if (isRefreshing) {
				showView(LandingPageItemFragment.LandingPageContentViewType.CONTENT_LOADING);
			} else {
				int kitCount = presentationKits.size();
				// The quantity string is picked by count and formatted with it: for 1 kit the
				// singular form, for 3 the plural form with 3 filled in.
				setHeaderTitle(getResources().getQuantityString(R.plurals.presentation_kits_header, kitCount, kitCount));
				presentationKitAdapter.notifyDataSetChanged();
				if (presentationKits.isEmpty()) {
					savoMessageView.showMessage(getResources().getString(R.string.presentation_kits_blank_title),
							getResources().getString(R.string.presentation_kits_blank_description), R.drawable.presentation_kits_blank);
					showView(LandingPageItemFragment.LandingPageContentViewType.CONTENT_MESSAGE);
				} else {
					showView(LandingPageItemFragment.LandingPageContentViewType.CONTENT_DATA);
				}
				updateTimeStamp();
			}
		}
	}

	@Override
	public void enableView() {
		super.enableView();
		// Reads the kits again without an asset check.
		updatePresentationKitsFromDB(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isViewCreated = false;
		// Dropped with the view; update() does not reach it, because isViewCreated is now false.
		presentationKitAdapter = null;
	}

	@Override
	public void onDestroy() {
		RecommendedKitsUpdateManager.getInstance().removeRecommendedKitsUpdateListener(this);
		if (checkForUpdatedVersionTask != null) {
			// The listener is cleared before cancelling, so a late result cannot call back into
			// this destroyed fragment.
			checkForUpdatedVersionTask.setTaskListener(null);
			checkForUpdatedVersionTask.cancelTasks();
			checkForUpdatedVersionTask = null;
		}
		// Runs on the current list, the one the listeners were added for.
		resetDownloadStatusListener();
		presentationKitsFromDbResponseHandler = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AssetKit kit = (AssetKit) parent.getItemAtPosition(position);
		// A recommended kit opens once its download has finished; until then its card shows the
		// progress.
		if (kit instanceof RecommendedKit && ((RecommendedKit) kit).getDownloadStatus() != DownloadProgressStatus.COMPLETED) {
			return;
		}
		Intent intent = new Intent(getCurrentActivity(), AssetsInKitActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_PRESENTATION_KIT, kit);
		intent.putExtra(AssetsInKitActivity.KEY_ASSET_IN_KIT_ACTIVITY_BUNDLE, bundle);
		startActivity(intent);
	}

	/**
	 * Accepts a recommended kit dragged from the recommended kits section (tablets) and downloads
	 * it as a whole.
	 */
	@Override
	public boolean onDrag(View view, DragEvent event) {
		switch (event.getAction()) {
			// Returning false here tells Android this view wants no more events for this drag, so
			// only kit drags reach ACTION_DROP.
			case DragEvent.ACTION_DRAG_STARTED:
				ClipDescription description = event.getClipDescription();
				// String.valueOf turns a null label into "null", which does not match KIT_LABEL.
				return description != null && KIT_LABEL.equals(String.valueOf(description.getLabel()))
						&& description.hasMimeType(ClipDescription.MIMETYPE_TEXT_INTENT);
			case DragEvent.ACTION_DROP:
				ClipData clipData = event.getClipData();
				// Only the first clip item is read; a drop without an intent there is refused.
				if (clipData == null || clipData.getItemCount() == 0 || clipData.getItemAt(0).getIntent() == null) {
					return false;
				}
				// This extra key must match the one the dragging side puts in the intent; any
				// other stored type is refused below.
				Object droppedKit = clipData.getItemAt(0).getIntent().getSerializableExtra("droppedRecommendedKit");
				if (droppedKit instanceof RecommendedKit) {
					downloadRecommendedKit((RecommendedKit) droppedKit);
					return true;
				}
				return false;
			default:
				// Entered, location, exited and ended events are accepted without action.
				return true;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// True: a pull-to-refresh also checks the downloaded assets.
		updatePresentationKitsFromDB(true);
		// The stored recommended kits are what the cards of downloaded kits compare against.
		RecommendedKitsUpdateManager.getInstance().updateRecommendedKits(getCurrentActivity());
	}

	@Override
	public void taskStatusChanged(String taskUniqueId, TaskEvent taskEvent) {
		// Only the end of a kit download changes what the list holds; the cards show the progress.
		if (taskEvent != null && (taskEvent.getProgressStatus() == DownloadProgressStatus.COMPLETED
				|| taskEvent.getProgressStatus() == DownloadProgressStatus.ERROR
				|| taskEvent.getProgressStatus() == DownloadProgressStatus.CANCELED)) {
			// Progress events never get here; a completed, failed or cancelled download each
			// trigger a reload without an asset check.
			updatePresentationKitsFromDB(false);
		}
	}

	/**
	 * Reloads through the facade's update call, with no asset check afterwards.
	 */
	@Override
	public void onRecommendedKitsUpdateSuccess() {
		// Downloaded kits no longer recommended are dropped, and the cards compare against the new
		// stored kits.
		new PresentationKitFacade().updatePresentationKitsAsync(getCurrentActivity(), newDbResponseHandler(false));
	}

	@Override
	public void onRecommendedKitsUpdateFailure(SavoError error) {
		// The list stays as it is; the recommended kits section reports the error.
	}

	@Override
	protected LandingPageSlideSectionsListener.LandingPageSections getLandingPageSection() {
		return LandingPageSlideSectionsListener.LandingPageSections.PRESENTATION_KITS_SECTION;
	}

	@Override
	protected PullToRefreshAdapterViewBase getPullToRefreshView() {
		return (PullToRefreshAdapterViewBase) View.inflate(getCurrentActivity(), R.layout.pull_to_refresh_view_presentation_kits, null);
	}

	private void updateTimeStamp() {
		// The preference reads as the epoch until the assets were first checked.
		Date timeStamp = new SavoPreferences(getCurrentActivity()).getLocalPresentationKitUpdatedDate();
		// A stored time at or before the epoch gives null instead of a formatted local time and
		// date.
		setLastUpdatedTimeStamp(timeStamp.getTime() > 0 ? DateUtils.getLocalTimeAndDate(timeStamp) : null);
	}

	private void downloadRecommendedKit(RecommendedKit recommendedKit) {
		// A kit already among the presentation kits is not downloaded twice.
		if (new PresentationKitFacade().getPresentationKit(getCurrentActivity(), recommendedKit.getUniqueId()) == null) {
			DownloadHelper.getInstance().startDownload(recommendedKit);
		}
		// Read again even when no download started, so the new kit's card and its download
		// listener appear.
		updatePresentationKitsFromDB(false);
	}

	/**
	 * Asks the server for the summary of every downloaded asset of the local kits; the task
	 * stores each asset's status (up to date, out of date, retired), and the kits are read again
	 * so their cards offer the update.
	 */
	private void checkForUpdatedAssets() {
		// Skipped while a check is already running or the device is offline.
		if (checkForUpdatedVersionTask != null || !new NetworkHelper(getCurrentActivity()).isOnline()) {
			return;
		}
		ArrayList<Document> assets = new ArrayList<Document>();
		for (AssetKit kit : presentationKits) {
			// Only kits the user made are checked; recommended kits are skipped.
			if (kit instanceof PresentationKit && kit.Assets != null) {
				for (Document asset : kit.Assets) {
					// Only fully downloaded assets are sent. The contains check uses
					// Document.equals, so it drops an asset listed in two kits when equals matches
					// them.
					if (asset.getDownloadStatus() == DownloadProgressStatus.COMPLETED && !assets.contains(asset)) {
						assets.add(asset);
					}
				}
			}
		}
		// Nothing downloaded means no server call and no timestamp update.
		if (assets.isEmpty()) {
			return;
		}

		checkForUpdatedVersionTask = new CheckForUpdatedVersionTask(assets);
		checkForUpdatedVersionTask.setTaskListener(new CheckForUpdatedVersionTask.UpdateVersionTaskListener() {

			@Override
			public void onSuccess(ArrayList<Document> list) {
				// Cleared first, so the next load may start a new check.
				checkForUpdatedVersionTask = null;
				if (getCurrentActivity() != null) {
					new SavoPreferences(getCurrentActivity()).setLocalPresentationKitUpdatedDate(new Date());
					// False here keeps this reload from starting another check, which would loop.
					updatePresentationKitsFromDB(false);
				}
			}

			@Override
			public void onFailure(SavoError errorType) {
				// The kits keep the statuses known before; the next load checks again.
				checkForUpdatedVersionTask = null;
			}
		});
		checkForUpdatedVersionTask.execute();
	}

	private PresentationKitsFromDbResponseHandler newDbResponseHandler(boolean shouldCheckForUpdates) {
		// A new handler per request replaces the field, so only the latest request's handler is
		// held by the fragment (the facade holds it weakly).
		presentationKitsFromDbResponseHandler = new PresentationKitsFromDbResponseHandler(shouldCheckForUpdates);
		return presentationKitsFromDbResponseHandler;
	}

	private void updatePresentationKitsFromDB(boolean shouldCheckForUpdates) {
		// Each call starts an async read; the result arrives later in the handler made for it.
		new PresentationKitFacade().getPresentationKitsAsync(getCurrentActivity(), newDbResponseHandler(shouldCheckForUpdates));
	}

	/**
	 * Registers for the task id of every downloaded recommended kit, so the list is read again when
	 * its download ends.
	 */
	private void setDownloadStatusListener() {
		for (AssetKit kit : presentationKits) {
			if (kit instanceof RecommendedKit) {
				// Keyed by the kit's unique id; taskStatusChanged reloads when one of these tasks
				// ends.
				SavoTaskManager.getInstance(getCurrentActivity()).addTaskStatusListenerForTaskWithId(kit.getUniqueId(), this);
			}
		}
	}

	private void resetDownloadStatusListener() {
		// Must run while the list still holds the kits the listeners were added for, or they stay
		// registered.
		for (AssetKit kit : presentationKits) {
			if (kit instanceof RecommendedKit) {
				SavoTaskManager.getInstance(getCurrentActivity()).removeTaskStatusListenerForTaskWithId(kit.getUniqueId(), this);
			}
		}
	}
}
