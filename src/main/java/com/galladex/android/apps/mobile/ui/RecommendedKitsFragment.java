/*
 * Shows the recommended kits list on the landing page, loading rows from the database
 * asynchronously and refreshing them from the server through RecommendedKitsUpdateManager.
 * onCreate registers for update callbacks and, based on a stored flag, uses either the server or
 * the database as the first source. A server success triggers a database reload. Each reload ends
 * in RecKitsFromDbResponseHandler, which refills the shared recommendedKitItems list and calls
 * update(). The inherited isRefreshing and mError fields decide whether update() shows the loading
 * view, an empty or error message, or the data. Per-kit download task status also triggers
 * reloads, with different statuses on tablets and phones.
 */
package com.galladex.android.apps.mobile.ui;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.RecommendedKitsUpdateManager;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.cache.SavoImageAdapter;
import com.galladex.android.apps.mobile.core.service.SavoTaskManager;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.database.facade.AbstractFacade;
import com.galladex.android.apps.mobile.database.facade.RecommendedKitFacade;
import com.galladex.android.apps.mobile.database.facade.SavoDAODatabaseHelper;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.ui.assetsinkit.AssetsInKitActivity;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.landing.tablet.LandingPageSlideSectionsListener;
import com.galladex.android.apps.mobile.ui.view.PullToRefreshAdapterViewBase;
import com.galladex.android.apps.mobile.ui.view.PullToRefreshBase;
import com.galladex.android.apps.mobile.ui.view.RecommendedKitItem;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class RecommendedKitsFragment extends LandingPageItemFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener, TaskStatusListener,
		RecommendedKitsUpdateManager.RecommendedKitsUpdateListener {

	/**
	 * Shared backing list. The adapter built in initialize wraps this same instance, so loads
	 * clear and refill it in place instead of assigning a new list, which the adapter would never
	 * see.
	 */
	private ArrayList<RecommendedKit> recommendedKitItems;
	private SavoImageAdapter recommendedKitImageAdapter;
	/**
	 * Set true at the end of initialize and false in onDestroyView. update() does nothing while it
	 * is false, because the image adapter and views do not exist then.
	 */
	private boolean isViewCreated;
	/**
	 * Replaced by a new handler on every database load and dropped in onDestroy.
	 */
	private RecKitsFromDbResponseHandler recKitsFromDbResponseHandler;
	private String KIT_LABEL = "kitInfo";

	/**
	 * Receives the async database query result. On tablets, task listeners for the old items are
	 * removed before the list is cleared, because resetDownloadStatusListener walks
	 * recommendedKitItems. Listeners for the new items are then added.
	 */
	private class RecKitsFromDbResponseHandler implements AbstractFacade.IDatabaseOperationCallback<ArrayList<RecommendedKit>> {

		@Override
		public void onDbOperationComplete(ArrayList<RecommendedKit> result) {
			// Clearing the flag lets update() leave the loading view, and the pull-to-refresh
			// spinner is closed.
			isRefreshing = false;
			pullToRefreshComplete();
			if (SavoConf.isDeviceTablet) {
				resetDownloadStatusListener();
			}
			recommendedKitItems.clear();
			// A null result leaves the list empty, so update() shows the blank or error message.
			if (result != null) {
				recommendedKitItems.addAll(result);
			}
			setDownloadStatusListener();
			// The callback can arrive after the fragment has lost its activity; the list is still
			// refilled, but drawing is skipped.
			if (getCurrentActivity() != null) {
				update();
			}
		}
	}

	/**
	 * ArrayAdapter over the fragment's shared list; SavoImageAdapter wraps it in initialize.
	 * getCount reads the list's live size, so rows refilled by the handler appear after
	 * notifyDataSetChanged.
	 */
	private class RecommendedKitAdapter extends ArrayAdapter<RecommendedKit> {

		private ArrayList<RecommendedKit> recKitItems;

		public RecommendedKitAdapter(Context context, ArrayList<RecommendedKit> recommendedKitList) {
			super(context, R.layout.view_recommended_kits_item, R.id.asset_title, recommendedKitList);
			this.recKitItems = recommendedKitList;
		}

		@Override
		public int getCount() {
			return recKitItems.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRecommendedKitItemView(convertView, getItem(position));
		}

		/**
		 * Reuses convertView when one is given; otherwise it inflates a RecommendedKitItem row
		 * without attaching it to the parent. A null kit leaves a recycled row's previous content
		 * in place.
		 */
		private View getRecommendedKitItemView(View convertView, RecommendedKit recommendedKit) {
			RecommendedKitItem view;
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = (RecommendedKitItem) layoutInflater.inflate(R.layout.view_recommended_kits_item,
						pullToRefreshAdapterViewBase.getRefreshableViewGroup(), false);
			} else {
				view = (RecommendedKitItem) convertView;
			}
			if (recommendedKit != null) {
				view.configureForKit(recommendedKit);
			}
			return view;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps recommendedKitItems and the listener registrations across
		// configuration changes. onCreate is not rerun then, so the initial load is not repeated.
		setRetainInstance(true);
		recommendedKitItems = new ArrayList<RecommendedKit>();
		RecommendedKitsUpdateManager.getInstance().addRecommendedKitsUpdateListener(this);
		// Starts in the loading state until a database result or a server failure clears the flag.
		isRefreshing = true;
		SavoPreferences savoPreferences = new SavoPreferences(getCurrentActivity());
		// When the flag is set, the server is asked first, and onRecommendedKitsUpdateSuccess then
		// reloads from the database.
		if (savoPreferences.getAssetKitUpdateFlag()) {
			updateRecommendedKitsFromAPI();
		} else {
			updateRecommendedKitsFromDB();
		}
	}

	@Override
	protected void initialize(View mainView) {
		super.initialize(mainView);
		// Only the kit image view in each row has images filled in by SavoImageAdapter from the
		// application cache.
		int[] imageViewIds = new int[] { R.id.imageViewKitImage };
		recommendedKitImageAdapter = new SavoImageAdapter(getCurrentActivity(), new RecommendedKitAdapter(getCurrentActivity(),
				recommendedKitItems), SavoApplication.getInstance().getCache(), imageViewIds);

		setHeaderTitle(getResources().getString(R.string.recKitMenuTitle));
		setAdapterToPullDownToRefreshView(recommendedKitImageAdapter);		
		isViewCreated = true;
	}

	/**
	 * Example: the server fails offline while 3 kits are loaded. mError is set and isRefreshing
	 * cleared, so this shows the header and timestamp, toasts the offline message once, clears
	 * mError and keeps the 3 rows. With 0 kits, the offline message view is shown instead and
	 * mError is kept.
	 */
	@Override
	protected void update() {
		if (getCurrentActivity() != null && isViewCreated) {
			if (isRefreshing) {
				this.showView(LandingPageItemFragment.LandingPageContentViewType.CONTENT_LOADING);
			} else {
				if (layoutHeaderLandingPage != null) {
					layoutHeaderLandingPage.setVisibility(View.VISIBLE);
				}
				updateHeaderTitleText();
				updateTimeStamp();
				recommendedKitImageAdapter.notifyDataSetChanged();
				if (recommendedKitItems.isEmpty()) {
					if (mError != null) {
						showErrorMessage(mError);
					} else if (savoMessageView != null) {
						savoMessageView.showMessage(getResources().getString(R.string.reckits_blank_title),
								getResources().getString(R.string.reckits_blank_description), R.drawable.reckits_empty);
					}
					showView(LandingPageItemFragment.LandingPageContentViewType.CONTENT_MESSAGE);
				} else {
					if (mError != null) {
						toastErrorMessage(mError);
						mError = null;
					}
					showView(LandingPageItemFragment.LandingPageContentViewType.CONTENT_DATA);
				}
			}
		}
	}

	@Override
	public void enableView() {
		super.enableView();
		// Every time the view is enabled, the list is reloaded from the database.
		updateRecommendedKitsFromDB();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isViewCreated = false;
		// The adapter goes away with the view; initialize builds a new one over the same retained
		// list.
		recommendedKitImageAdapter = null;
	}

	@Override
	public void onDestroy() {
		// Unregisters from the singleton managers so they stop calling back into the destroyed
		// fragment.
		RecommendedKitsUpdateManager.getInstance().removeRecommendedKitsUpdateListener(this);
		resetDownloadStatusListener();
		recKitsFromDbResponseHandler = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RecommendedKit recommendedKit = (RecommendedKit) parent.getItemAtPosition(position);
		// Records the visit time in the database before the kit screen is opened.
		updateDBWithVisitedDate(recommendedKit.UniqueId, new Date());
		Intent intent = new Intent(getCurrentActivity(), AssetsInKitActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("recKit_serializable", recommendedKit);
		bundle.putString("recKitUniqueId", recommendedKit.UniqueId);
		// The kit and its id travel inside a nested bundle stored under
		// "assetInKitActivityBundle".
		intent.putExtra("assetInKitActivityBundle", bundle);
		startActivity(intent);
		removeNewBadge(view);
	}

	/**
	 * On tablets, a long press plays a scale animation, then drags the kit as ClipData labelled
	 * KIT_LABEL, and returns true to consume the press. On phones, it returns false so the press
	 * is not consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, final View view, final int position, long arg3) {
		if (SavoConf.isDeviceTablet) {
			view.setPressed(false);
			view.setSelected(false);

			final RecommendedKit recToBeDragged = (RecommendedKit) adapter.getItemAtPosition(position);
			Animation animScale = AnimationUtils.loadAnimation(getCurrentActivity(), R.anim.scale);
			animScale.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The drag starts only once the animation ends, with a shadow drawn from the
					// row view and the kit carried as an Intent extra.
					View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
					Intent recKitIntent = new Intent();
					recKitIntent.putExtra("droppedRecommendedKit", recToBeDragged);
					ClipData clipDataForKitDragged = ClipData.newIntent(KIT_LABEL, recKitIntent);
					view.startDrag(clipDataForKitDragged, shadowBuilder, null, 0);
				}
			});
			view.startAnimation(animScale);
			return true;
		}
		return false;
	}

	/**
	 * On tablets, whose list comes from the non-downloaded kits query, a reload runs on STARTING,
	 * ERROR and CANCELED. On phones, it runs only on COMPLETED. A null event and other statuses
	 * are ignored.
	 */
	@Override
	public void taskStatusChanged(String taskUniqueId, TaskEvent taskEvent) {
		if (taskEvent != null) {
			if (SavoConf.isDeviceTablet) {
				if (taskEvent.getProgressStatus() == DownloadProgressStatus.STARTING || taskEvent.getProgressStatus() == DownloadProgressStatus.ERROR
						|| taskEvent.getProgressStatus() == DownloadProgressStatus.CANCELED) {
					updateRecommendedKitsFromDB();
				}
			} else {
				if (taskEvent.getProgressStatus() == DownloadProgressStatus.COMPLETED) {
					updateRecommendedKitsFromDB();
				}
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Asks the server for fresh kits. The spinner is closed later by the database handler or
		// by the failure callback.
		updateRecommendedKitsFromAPI();
	}

	@Override
	public void onRecommendedKitsUpdateSuccess() {
		updateRecommendedKitsFromDB();

	}

	@Override
	public void onRecommendedKitsUpdateFailure(SavoError error) {
		// The stored error is shown by update() as a toast when rows exist, or as the message view
		// when the list is empty.
		mError = error;
		isRefreshing = false;
		pullToRefreshComplete();
		update();

	}

	@Override
	protected LandingPageSlideSectionsListener.LandingPageSections getLandingPageSection() {
		return LandingPageSlideSectionsListener.LandingPageSections.RECOMMENDED_KITS_SECTION;
	}
	
	@Override
	protected PullToRefreshAdapterViewBase getPullToRefreshView() {

		return (PullToRefreshAdapterViewBase) View.inflate(getCurrentActivity(), R.layout.pull_to_refresh_view_recommended_kits, null);
	}

	private void updateHeaderTitleText() {
		int itemsCount = recommendedKitItems.size();
		// The count both selects the plural form and fills the format argument, so 1 and 5 kits
		// give different header wording.
		setHeaderTitle(getResources().getQuantityString(R.plurals.rec_kits_header, itemsCount, itemsCount));
	}

	private void updateTimeStamp() {
		SavoPreferences preferences = new SavoPreferences(SavoApplication.getInstance().getApplicationContext());
		// The date of the last kit update is kept in preferences and shown in local time.
		Date timeStamp = preferences.getAssetKitUpdateDate();
		setLastUpdatedTimeStamp(DateUtils.getLocalTimeAndDate(timeStamp));
	}

	private void showErrorMessage(SavoError error) {
		// Offline gets its own message type; every other error shares the generic one.
		if (error == SavoError.OFFLINE_ERROR) {
			savoMessageView.showMessage(SavoMessageView.MessageType.OFFLINE);
		} else {
			savoMessageView.showMessage(SavoMessageView.MessageType.ERROR);
		}
	}

	private void toastErrorMessage(SavoError error) {
		String message;
		if (error == SavoError.OFFLINE_ERROR) {
			message = getResources().getString(R.string.default_offline_toast);
		} else {
			message = getResources().getString(R.string.default_error_toast);
		}
		Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_LONG).show();
	}

	private void updateDBWithVisitedDate(String uniqueId, Date date) {
		SavoDAODatabaseHelper databaseHelper = SavoDAODatabaseHelper.getDAOSavoDatabase(getCurrentActivity());
		databaseHelper.updateRecommendedKitVisitedDate(uniqueId, date);
	}

	/**
	 * Tablets load only non-downloaded kits, while phones load all kits. Either way the result
	 * reaches a fresh RecKitsFromDbResponseHandler.
	 */
	private void updateRecommendedKitsFromDB() {
		recKitsFromDbResponseHandler = new RecKitsFromDbResponseHandler();
		RecommendedKitFacade recommendedKitFacade = new RecommendedKitFacade();
		if (SavoConf.isDeviceTablet) {
			recommendedKitFacade.getAllNonDownloadedRecommendedKitsAsync(getCurrentActivity(), recKitsFromDbResponseHandler);
		} else {
			recommendedKitFacade.getAllRecommendedKitsAsync(getCurrentActivity(), recKitsFromDbResponseHandler);
		}
	}

	private void updateRecommendedKitsFromAPI() {
		RecommendedKitsUpdateManager.getInstance().updateRecommendedKits(getCurrentActivity());
	}

	private void removeNewBadge(View view) {
		if (view != null) {
			ImageView newBadge = (ImageView) view.findViewById(R.id.imageViewKitNewBadge);
			newBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * Registers this fragment with the task manager for each kit's unique id, so download events
	 * reach taskStatusChanged. An empty list registers nothing.
	 */
	private void setDownloadStatusListener() {
		if (recommendedKitItems != null && recommendedKitItems.size() > 0) {
			for (RecommendedKit recommendedKit : recommendedKitItems) {
				SavoTaskManager.getInstance(getCurrentActivity()).addTaskStatusListenerForTaskWithId(recommendedKit.getUniqueId(), this);
			}
		}
	}

	/**
	 * Mirror of setDownloadStatusListener. It must run while recommendedKitItems still holds the
	 * kits that were registered.
	 */
	private void resetDownloadStatusListener() {
		if (recommendedKitItems != null && recommendedKitItems.size() > 0) {
			for (RecommendedKit recommendedKit : recommendedKitItems) {
				SavoTaskManager.getInstance(getCurrentActivity()).removeTaskStatusListenerForTaskWithId(recommendedKit.getUniqueId(), this);
			}
		}
	}
}
