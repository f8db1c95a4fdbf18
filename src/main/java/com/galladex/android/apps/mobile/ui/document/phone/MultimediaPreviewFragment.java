/*
 * Plays an audio or video document inside the full-screen frame of its base class, from either a
 * decrypted local copy or a server stream. update picks the source: a completed download is first
 * opened through DecryptionManager, and its status callback later calls loadMedia; otherwise the
 * server URLs are used, or a message is shown when there are none. The play position and playing
 * flag cross full-screen switches through the sync bundle, and cross pause and resume through
 * fields. isCalledForDecryption records that openItem ran, so onDestroy closes the item with the
 * same id and kit pairing.
 */
package com.galladex.android.apps.mobile.ui.document.phone;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicEvent;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicManager;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.crypt.DecryptionManager;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DocumentType;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.ui.view.SavoViewFlipper;
import com.galladex.android.apps.mobile.ui.view.media.MediaPlayerWebView;
import com.galladex.android.apps.mobile.ui.view.media.MediaUtility;

import java.util.HashMap;

public class MultimediaPreviewFragment extends FullScreenSupportPhoneFragment<Document> implements DecryptionManager.IDecryptionStatusListener  {
	
	private static final long serialVersionUID = 693738758025466128L;
	private SavoViewFlipper viewFlipper;
	private MediaPlayerWebView mediaPlayerWebView;
	private SavoMessageView savoMessageView;
	private float currentTime;
	private boolean isPlaying;
	private boolean isCalledForDecryption;
	private SavoError error;
	private static final String KEY_CURRENT_PLAY_TIME = "currentTime";
	private static final String KEY_IS_PLAYING_CURRENTLY = "isPlaying";

	/**
	 * Child positions inside the view flipper built in getContentView, passed to setDisplayedChild
	 * to switch between player, message and progress.
	 */
	private static final int MEDIA_VIEW_INDEX =0;
	private static final int MESSAGE_VIEW_INDEX =1;
	private static final int PROGRESS_VIEW_INDEX =2;

	/**
	 * Only the item goes into the arguments, so the base reads full screen as false and hands a
	 * null inner bundle to syncViewModeUsingBundle, which then does nothing.
	 */
	public static MultimediaPreviewFragment newInstance(Document document) {
		MultimediaPreviewFragment fragment = new MultimediaPreviewFragment();
		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_KEY_DOWNLOADABLE_ITEM, document);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View getContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Runs from the base onCreateView before initialize calls update, so these fields must be
		// set here before any media is loaded.
		viewFlipper = (SavoViewFlipper) inflater.inflate(R.layout.fragment_multi_media_preview,null);
		mediaPlayerWebView = (MediaPlayerWebView) viewFlipper.findViewById(R.id.media_player_web_view);
		savoMessageView = (SavoMessageView) viewFlipper.findViewById(R.id.savo_message_view);
		return viewFlipper;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//hide overlay details for audio type
		if(downloadableItem.getType() == DocumentType.MMAUDIO) {
			layoutOverlay.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void update() {
		// A completed download takes the decryption path even if server URLs also exist; with
		// neither a completed download nor URLs, the message child is shown.
		if(downloadableItem.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
			setupDownloadedMediaDocument();
		}
		else if (downloadableItem.MultimediaUrls!=null && !downloadableItem.MultimediaUrls.isEmpty()) {
			loadMedia();
		}else {
			savoMessageView.showMessage(getResources().getString(R.string.document_preview_unavailable), null, R.drawable.no_preview_blank);
			viewFlipper.setDisplayedChild(MESSAGE_VIEW_INDEX);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only video keeps its position, and onResume puts it back on the player.
		if(downloadableItem.getType() == DocumentType.MMVIDEO) {
			currentTime = mediaPlayerWebView.getCurrentTime();
			isPlaying = mediaPlayerWebView.isPlaying();
			mediaPlayerWebView.pause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(downloadableItem.getType() == DocumentType.MMVIDEO) {
			mediaPlayerWebView.resume();
			mediaPlayerWebView.setCurrentTime(currentTime);
			mediaPlayerWebView.setPlaying(isPlaying);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// New Relic Analytics call
		sendNewRelicViewedEvent();
		mediaPlayerWebView.destroy();
		// closeItem is called only when setupDownloadedMediaDocument has called openItem, and with
		// assetKitId exactly when openItem used it.
		if(isCalledForDecryption) {
			if(downloadableItem.assetKitId!= null){
				DecryptionManager.getInstance().closeItem(downloadableItem.getId(), downloadableItem.assetKitId, this);
			}else {
				DecryptionManager.getInstance().closeItem(downloadableItem.getId(), this);
			}
		}
	}

	/*
	 * @see com.galladex.android.apps.mobile.core.crypt.DecryptionManager.IDecryptionStatusListener#onDecryptionStatusChanged
	 */
	@Override
    public void onDecryptionStatusChanged(DecryptionManager.DecryptionStatus decryptionStatus,SavoError error) {
		if(decryptionStatus == DecryptionManager.DecryptionStatus.DECRYPTION_STARTED) {
			viewFlipper.setDisplayedChild(PROGRESS_VIEW_INDEX);
		}else if(decryptionStatus == DecryptionManager.DecryptionStatus.DECRYPTION_COMPLETED){
			// Any error marks DECRYPTION_ERROR, so loadMedia streams from the server even though
			// the status is COMPLETED.
			if(error != null){
				this.error = SavoError.DECRYPTION_ERROR;
			}
			loadMedia();
		}
	}
	
	private void setupDownloadedMediaDocument() {
		// On a later update, for example after a task event, the item is not opened again; media
		// loads only if decryption has already finished, otherwise the pending callback loads it.
		if(isCalledForDecryption) {
			boolean isItemDecrypted = false;
			if(downloadableItem.assetKitId == null) {
				isItemDecrypted = DecryptionManager.getInstance().isItemDecrypted(downloadableItem.getId());
			}else {
				isItemDecrypted = DecryptionManager.getInstance().isItemDecrypted(downloadableItem.getId(), downloadableItem.assetKitId);
			}
			
			if(isItemDecrypted) {
				loadMedia();
			}
		}else {
			// The flag is set before openItem, so a callback fired during the call still sees it
			// set.
			viewFlipper.setDisplayedChild(PROGRESS_VIEW_INDEX);
			isCalledForDecryption = true;
			if(downloadableItem.assetKitId == null) {
				DecryptionManager.getInstance().openItem(downloadableItem.getId(), downloadableItem.getCryptId(),downloadableItem.cachedFileLocation, this);
			}else {
				DecryptionManager.getInstance().openItem(downloadableItem.getId(), downloadableItem.assetKitId, downloadableItem.getCryptId(),downloadableItem.cachedFileLocation, this);
			}
		}
	}

	private void loadMedia() {
		viewFlipper.setDisplayedChild(MEDIA_VIEW_INDEX);
		Uri mediaUri;
		// COMPLETED with no decryption error gives the local URI; COMPLETED with DECRYPTION_ERROR,
		// or any other status, gives the server URI.
		if(downloadableItem.getDownloadStatus() == DownloadProgressStatus.COMPLETED && error!= SavoError.DECRYPTION_ERROR) {
			mediaUri = MediaUtility.getLocalMediaUri(getActivity(), downloadableItem);
		}else{
			mediaUri = MediaUtility.getServerMediaUri(getActivity(), downloadableItem);
		}
		mediaPlayerWebView.load(mediaUri, downloadableItem.getType());
		// Applies the time and playing state saved in the fields, so playback resumes where the
		// other view mode left off.
		mediaPlayerWebView.setPlaying(isPlaying);
		mediaPlayerWebView.setCurrentTime(currentTime);
	}
	
	@Override
	protected Bundle getBundleToSyncViewMode() {
		Bundle bundle = new Bundle();
		// The keys match those read in syncViewModeUsingBundle, which the fragment in the other
		// view mode receives.
		bundle.putFloat(KEY_CURRENT_PLAY_TIME, mediaPlayerWebView.getCurrentTime());
		bundle.putBoolean(KEY_IS_PLAYING_CURRENTLY, mediaPlayerWebView.isPlaying());
		return bundle;
	}

	@Override
	protected void syncViewModeUsingBundle(Bundle bundle) {
		if (bundle != null) {
			currentTime = bundle.getFloat(KEY_CURRENT_PLAY_TIME, 0);
			isPlaying = bundle.getBoolean(KEY_IS_PLAYING_CURRENTLY, false);
			// The base onCreate syncs before the view exists, so only the fields are set then and
			// loadMedia applies them later.
			if (mediaPlayerWebView != null) {
				mediaPlayerWebView.setPlaying(isPlaying);
				mediaPlayerWebView.setCurrentTime(currentTime);
			}
		}
	}
	
	/**
	 * Send new relic viewed event. This method is used to track the event of document viewed
	 */
	protected void sendNewRelicViewedEvent() {
		HashMap<String, Object> analyticsMap = NewRelicManager.getDefaultAttributes(getActivity());
		analyticsMap.put("assetId", downloadableItem.Id);
		if(downloadableItem.Library != null)
		{
			analyticsMap.put("libraryId", downloadableItem.Library.Id);
		}
		analyticsMap.put("mimeType", downloadableItem.getMimeType());
		// The position is read before onDestroy destroys the player, which is why this event is
		// sent first.
		analyticsMap.put("playedDurationSeconds", mediaPlayerWebView.getCurrentTime());

		NewRelicManager.trackEvent(NewRelicEvent.DOCUMENT_VIEWED, analyticsMap);
	}
}
