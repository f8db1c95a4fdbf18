/*
 * Lifecycle: onCreate restores mPost and its local download state, registers for the post's
 * download task and may start the refetch. initialize and updateViews then choose between loading,
 * error and content, based on whether mPostApiDataSource or mError is set. PostTask swaps in the
 * fetched post and redraws only when a view exists; otherwise the next initialize draws it. Menu
 * contents follow the same state, so every state change ends with invalidateMenu. onDestroy undoes
 * onCreate by stopping the pending call and removing the task listener.
 */
package com.galladex.android.apps.mobile.ui.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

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
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.core.service.DownloadActionType;
import com.galladex.android.apps.mobile.core.service.DownloadHelper;
import com.galladex.android.apps.mobile.core.service.DownloadType;
import com.galladex.android.apps.mobile.core.service.SavoTaskManager;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.Asset;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.model.Post;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.helper.SavoEmailHandler;
import com.galladex.android.apps.mobile.ui.main.MainActivity;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;
import com.galladex.android.apps.mobile.ui.view.AssetRatingDialogActivity;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.util.AssetComplianceSettingHandler;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * Common part of the phone and tablet post details. It reads the post from the "PDF::Post"
 * argument, takes its download state from the database, and refetches "posts/{id}" unless the
 * "updateSavoItem" argument is false (the caller already holds the full post). It owns the post
 * menu (download, email link, rate), listens to the post's download task, and applies the result
 * of the rating dialog. Subclasses build the views and fill them in updateViews.
 */
public abstract class PostAbstractDetailFragment extends DetailFragment<Post> implements TaskStatusListener {

	/**
	 * Key under which subclasses' factory methods put the Post; onCreate requires it.
	 */
	public static final String KEY_POST = "PDF::Post";

	/**
	 * Optional boolean argument; only an explicit false skips the refetch.
	 */
	public static final String KEY_UPDATE_SAVO_ITEM = "updateSavoItem";

	/**
	 * Replaced by the fetched copy in PostTask, which keeps the local download status and cached
	 * file location.
	 */
	protected Post mPost;

	/**
	 * Built from the argument post and updated with the fetched one; decides whether the download
	 * and email-link items appear.
	 */
	protected AssetComplianceSettingHandler mAssetComplianceSettingHandler;

	/**
	 * Non-null only while the post is being refetched.
	 */
	private ISavoAPIDataSource mPostApiDataSource;

	/**
	 * Set only when the refetch fails for a post that is not downloaded, and cleared when a new
	 * refetch starts.
	 */
	private SavoError mError;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		// The arguments must hold a Post; without one, the next line fails on getUniqueId.
		mPost = (Post) arguments.getSerializable(KEY_POST);
		// Runs before the compliance handler and the task listener, so the menu starts from the
		// stored download status.
		updateDownloadStateFromDB(mPost);
		mAssetComplianceSettingHandler = new AssetComplianceSettingHandler(mPost);

		// Registered once per fragment: the instance is retained, so onCreate runs only once.
		SavoTaskManager taskManager = SavoTaskManager.getInstance(getActivity());
		// Without a task manager no listener is registered, and the menu keeps the status read
		// from the database.
		if (taskManager != null) {
			taskManager.addTaskStatusListenerForTaskWithId(mPost.getUniqueId(), this);
		}

		// A missing flag means refresh, so a post built from a list row or a link gets its
		// content, owner and compliance settings.
		boolean updatePost = arguments.containsKey(KEY_UPDATE_SAVO_ITEM) ? arguments
				.getBoolean(KEY_UPDATE_SAVO_ITEM) : true;
		if (updatePost) {
			loadPostFromAPI();
		}
	}

	/**
	 * Runs on every view creation: while the refetch is pending the loading view stays up and the
	 * response fills the views later.
	 */
	@Override
	protected void initialize() {
		// A pending refetch is checked before an error, so the loading view wins while a new call
		// is running.
		if (mPostApiDataSource != null) {
			showView(DetailViewType.DETAIL_LOADING_VIEW);
		} else if (mError != null) {
			showErrorMessage();
		} else {
			updateViews();
		}
	}

	/**
	 * Shows the content; subclasses call this first and then fill their views from mPost.
	 */
	protected void updateViews() {
		showView(DetailViewType.DETAIL_CONTENT_VIEW);
		// Needed because the menu stays empty while a refetch is pending or has failed.
		invalidateMenu();
	}

	/**
	 * Takes the new rating of the post from the asset returned by the rating dialog.
	 */
	public void updateRatingFinished(Asset asset) {
		// Only the three rating fields are copied; the rest of mPost is left as it was.
		mPost.Rating = asset.Rating;
		mPost.AverageRating = asset.AverageRating;
		mPost.RatedBy = asset.RatedBy;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (AssetRatingDialogActivity.REQUEST_CODE_ASSET_RATING == requestCode
				&& AssetRatingDialogActivity.RESPONSE_CODE_ASSET_RATING == resultCode && data != null) {
			// The "asset" extra key is the one showRatingDialog puts the post under.
			Asset asset = (Asset) data.getSerializableExtra("asset");
			// The host forwards every result to all its children, so only this post's rating is
			// taken.
			if (asset != null && asset.Id == mPost.Id) {
				updateRatingFinished(asset);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// While the main drawer is open this fragment contributes no menu items.
		if (getActivity() != null && getActivity().getClass() == MainActivity.class
				&& SavoConf.IS_DRAWER_OPEN) {
			return;
		}

		// The actions need the full post, so the menu appears once the refetch is over.
		if (mPostApiDataSource != null || mError != null) {
			return;
		}

		// The full menu is inflated and the items the compliance settings forbid are then removed.
		inflater.inflate(R.menu.menu_post_detail, menu);

		// Looked up before the possible removal, and used only in the branch where the item stays.
		MenuItem downloadItem = menu.findItem(R.id.menu_post_download);
		if (!mAssetComplianceSettingHandler.canDownloadAsset()) {
			menu.removeItem(R.id.menu_post_download);
		} else {
			// A running download cannot be started again; a finished one can be refreshed.
			downloadItem.setEnabled(!isDownloadInProgress());
		}

		if (!mAssetComplianceSettingHandler.canEmailLinkOfAsset()) {
			menu.removeItem(R.id.menu_post_email_link);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of super is kept, so items handled by a parent class still report as handled.
		boolean wasHandled = super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			case R.id.menu_post_download:
				startPostDownload();
				wasHandled = true;
				break;
			case R.id.menu_post_email_link:
				emailPostLink();
				wasHandled = true;
				break;
			case R.id.menu_post_rate:
				showRatingDialog();
				wasHandled = true;
				break;
			default:
				break;
		}

		return wasHandled;
	}

	/**
	 * Keeps the download status of the post and refreshes the menu when it changes.
	 */
	@Override
	public void taskStatusChanged(String uniqueId, TaskEvent event) {
		// Null events are ignored, and so are events whose id is not this post's.
		if (event != null && uniqueId.equals(mPost.getUniqueId())) {
			DownloadProgressStatus prevStatus = mPost.getDownloadStatus();
			mPost.setDownloadStatus(event.getProgressStatus());
			// Redraws only on a status change: a stream of INPROGRESS updates redraws the menu
			// once, at the move into INPROGRESS.
			if (prevStatus != mPost.getDownloadStatus()) {
				invalidateMenu();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stopping the call and clearing the field keeps PostTask from being reached through this
		// fragment after it is destroyed.
		if (mPostApiDataSource != null) {
			SavoAPICallManager.getInstance().stopAPI(mPostApiDataSource);
			mPostApiDataSource = null;
		}

		SavoTaskManager taskManager = SavoTaskManager.getInstance(getActivity());
		if (taskManager != null) {
			// Counterpart of the registration in onCreate, keyed by the same unique id.
			taskManager.removeTaskStatusListenerForTaskWithId(mPost.getUniqueId(), this);
		}
		super.onDestroy();
	}

	/**
	 * The activity that owns the menu and starts other screens; a nested detail answers with its
	 * parent's activity.
	 */
	protected Context getActiveContext() {
		return getParentFragment() != null ? getParentFragment().getActivity() : getActivity();
	}

	protected boolean isDownloadInProgress() {
		DownloadProgressStatus status = mPost.getDownloadStatus();
		// Any other status, COMPLETED included, leaves the download item enabled.
		return status == DownloadProgressStatus.STARTING
				|| status == DownloadProgressStatus.INPROGRESS
				|| status == DownloadProgressStatus.CANCELING;
	}

	private void invalidateMenu() {
		Context activeContext = getActiveContext();
		// getActiveContext can be null once detached; the instanceof test also covers that case.
		if (activeContext instanceof Activity) {
			((Activity) activeContext).invalidateOptionsMenu();
		}
	}

	/**
	 * The service knows nothing of a post that arrives from the API, so the status and the cached
	 * file of a downloaded post are read back from the database.
	 */
	private void updateDownloadStateFromDB(Post post) {
		IDownloadableItem downloadedItem = new DownloadedItemsFacade().getDownloadedItem(
				getActivity(), post.getUniqueId());
		// Only a stored Post is used; a missing item, or one of another type, leaves the
		// argument's status untouched.
		if (downloadedItem instanceof Post) {
			post.setDownloadStatus(downloadedItem.getDownloadStatus());
			post.setCachedFileLocation(downloadedItem.getCachedFileLocation());
		}
	}

	private void loadPostFromAPI() {
		mError = null;
		// Assigned before startAPI, so initialize and the menu see the call as pending from this
		// point.
		mPostApiDataSource = new ISavoAPIDataSource() {

			@Override
			public RestClient getRestClient() {
				// The path is built when the call runs, from mPost.Id; for Id 42 it is "posts/42".
				return RestClientFactory.getApiRestClient("posts/" + mPost.Id);
			}

			@Override
			public Class getResponseClassType() {
				return Post.class;
			}

			@Override
			public IProcessResponse getResponseHandler() {
				return new PostTask();
			}

			@Override
			public boolean returnRawData() {
				return false;
			}
		};

		SavoAPICallManager.getInstance().startAPI(mPostApiDataSource);
	}

	private void showErrorMessage() {
		showView(DetailViewType.DETAIL_MESSAGE_VIEW);
		// Only OFFLINE_ERROR gets the offline message; every other error shows the generic one.
		if (mError == SavoError.OFFLINE_ERROR) {
			savoMessageView.showMessage(SavoMessageView.MessageType.OFFLINE);
		} else {
			savoMessageView.showMessage(SavoMessageView.MessageType.ERROR);
		}
	}

	private void startPostDownload() {
		// A post that is already on the device is fetched again as its latest version.
		DownloadActionType actionType = mPost.getDownloadStatus() == DownloadProgressStatus.COMPLETED ? DownloadActionType.UPDATE
				: DownloadActionType.NEW;
		// The post is downloaded as ZIP; the menu item is disabled afterwards only once
		// taskStatusChanged reports a running status.
		DownloadHelper.getInstance().startDownload(mPost, DownloadType.ZIP, actionType);

		AnalyticsServiceManager.getInstance().send(
				AnalyticsDataFactory.createEventHit(AnalyticsEventCategory.DOCUMENT,
						AnalyticsEventActions.DOWNLOAD_POST, null, 0));
		// Redrawn at once so the menu reflects whatever status the download start has already set.
		invalidateMenu();
	}

	private void emailPostLink() {
		SavoEmailHandler emailHandler = new SavoEmailHandler(getActiveContext());
		// The post's title and UrlToView are sent as a link.
		emailHandler.sendEmailAsLink(null, mPost.Title, null, mPost.UrlToView);

		AnalyticsServiceManager.getInstance().send(
				AnalyticsDataFactory.createEventHit(AnalyticsEventCategory.DOCUMENT,
						AnalyticsEventActions.EMAIL_AS_LINK, null, 0));

		// The New Relic event carries the default attributes plus the post id as "assetId".
		HashMap<String, Object> attributes = NewRelicManager.getDefaultAttributes(getActivity());
		attributes.put("assetId", mPost.Id);
		NewRelicManager.trackEvent(NewRelicEvent.EMAIL_LINK_SENT, attributes);
	}

	private void showRatingDialog() {
		Intent intent = new Intent(getActiveContext(), AssetRatingDialogActivity.class);
		// The whole post goes in the "asset" extra, and the dialog returns the rated asset under
		// the same key.
		intent.putExtra("asset", mPost);

		// A nested detail starts the dialog from its parent, which hands the result to its
		// children.
		Fragment fragment = (getParentFragment() != null) ? getParentFragment() : this;
		fragment.startActivityForResult(intent, AssetRatingDialogActivity.REQUEST_CODE_ASSET_RATING);
	}

	private class PostTask implements IProcessResponse<Post> {

		@Override
		public void onPreExecute() {
		}

		@Override
		public void processResponse(Post response) {
			// Cleared before anything else, so the views and the menu treat the refetch as done
			// even when the response is null.
			mPostApiDataSource = null;

			// A null response leaves the argument post in place and still shows it.
			if (response != null) {
				// The download state is local; the API copy does not carry it.
				response.setDownloadStatus(mPost.getDownloadStatus());
				response.setCachedFileLocation(mPost.getCachedFileLocation());
				mPost = response;
				// The compliance handler is updated so that the menu built next follows the
				// fetched post's settings.
				mAssetComplianceSettingHandler.updateComplianceConfig(mPost);
			}

			// The views exist only between onCreateView and onDestroyView; initialize shows the
			// post when the view is created later.
			if (getView() != null && getActivity() != null) {
				updateViews();
			}
		}

		@Override
		public void processException(Exception exception) {
			// When the shared handler takes the exception, nothing else happens here.
			if (!SavoExceptionHandler.handleException(exception)) {
				mPostApiDataSource = null;

				// A downloaded post can still be read from the device.
				if (mPost.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
					if (getView() != null && getActivity() != null) {
						updateViews();
					}
					return;
				}

				mError = SavoError.API_ERROR;
				// Socket and unknown-host failures count as offline; any other exception is an API
				// error.
				if (exception instanceof SocketException
						|| exception instanceof UnknownHostException) {
					mError = SavoError.OFFLINE_ERROR;
				}
				if (getView() != null && getActivity() != null) {
					showErrorMessage();
					// The menu is redrawn and comes out empty, because mError is now set.
					invalidateMenu();
				}
			}
		}
	}
}
