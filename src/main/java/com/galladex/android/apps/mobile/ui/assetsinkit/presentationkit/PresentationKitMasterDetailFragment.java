/*
 * Shows the documents of one presentation kit as a master list beside a detail pane, and chooses
 * which fragment fills that pane. The master fragment is built from this fragment's arguments,
 * whose "presentationKit" entry also supplies the action bar title. Selecting a document adds that
 * document's title as the subtitle. Manage-mode callbacks from the master fragment swap the detail
 * pane for a feedback fragment, and leaving manage mode passes null to the base selection
 * handling. Switch requests from a full-screen document fragment set a one-shot flag for the next
 * detail fragment, then go on to the master fragment.
 */
package com.galladex.android.apps.mobile.ui.assetsinkit.presentationkit;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.AssetKit;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.ui.document.FullScreenSupportTabletFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragmentFactory;
import com.galladex.android.apps.mobile.ui.masterdetail.FeedbackDetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterDetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterFragment;

/**
 * The Presentation Kit Master Detail screen host this Master Detail Fragment.
 * 
 */
public class PresentationKitMasterDetailFragment extends MasterDetailFragment<Document> implements IManagePresentationKitModeListener, FullScreenSupportTabletFragment.IAssetSwitcherHandler {

	/**
	 * Set by onSwitchItem and reset by the next getDetailFragment call that finds an arguments
	 * bundle, so it affects at most one detail fragment.
	 */
	private boolean shouldLoadFromLastPage = false;
	private AssetKit presentationKit;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected MasterFragment getMasterFragment() {

		PresentationKitMasterFragment masterFragment = new PresentationKitMasterFragment();

		masterFragment.setManagePresentationKitModeListener(this);

		Bundle arguments = getArguments();
		if (arguments != null && arguments.containsKey("presentationKit")) {
			// Kept so that onMasterItemSelected and the manage-mode feedback can read the kit's
			// name and type.
			presentationKit = (AssetKit) arguments.get("presentationKit");			
			setActionBarCustomTitleAndSubtitle(presentationKit.Name, null);
		}
		
		// The same bundle, with the kit entry, becomes the master fragment's arguments.
		masterFragment.setArguments(arguments);

		return masterFragment;
	}

	@Override
	protected DetailFragment getDetailFragment(Document document) {
		DetailFragment<Document> assetFragment; 
		// A null document gets a feedback fragment with the empty-kit title, description and icon.
		if (document == null) {
			FeedbackDetailFragment<Document> feedbackFragment = new FeedbackDetailFragment<Document>();
			Bundle args = new Bundle();
			args.putString(FeedbackDetailFragment.FEEDBACK_TITLE, getResources().getString(R.string.feedback_assets_inside_presentation_kit_title));
			args.putString(FeedbackDetailFragment.FEEDBACK_DESCRIPTION, getResources().getString(R.string.feedback_assets_inside_presentation_kit_description));
			args.putInt(FeedbackDetailFragment.FEEDBACK_ICON_ID, R.drawable.presentation_kits_blank);
			feedbackFragment.setArguments(args);
			assetFragment = feedbackFragment;
		} else {
			assetFragment = DetailFragmentFactory.getInstance(getActivity()).getDocumentDetailFragment(document);
			// Registering this fragment lets a full-screen document fragment request the next or
			// previous asset through onSwitchItem.
			if (assetFragment instanceof FullScreenSupportTabletFragment)
				((FullScreenSupportTabletFragment) assetFragment).setAssetSwitcherHandler(this);

			// append values to hosted document detail fragment's arguments
			Bundle args = assetFragment.getArguments();
			// The flags go into the factory's existing bundle; if there is none, nothing is added
			// and shouldLoadFromLastPage keeps its value.
			if (args != null) {
				args.putBoolean("FSSTF::keyIsInsideMyPresentationKit", true);
				args.putBoolean("FSSTF::keyIsInFullscreen", isInFullScreen);
				args.putBoolean("DDF::KeyShouldLoadFromLastPage", shouldLoadFromLastPage);
				args.putBoolean("DDF::KeyShouldHideDownloadAsAction", true);
				shouldLoadFromLastPage = false;
			}
		}
		return assetFragment;
	}

	@Override
	public void onMasterItemSelected(Document document) {
		// The kit name stays as the title and the selected document's title becomes the subtitle.
		setActionBarCustomTitleAndSubtitle(presentationKit.Name, document.Title);
		super.onMasterItemSelected(document);
	}

	@Override
	public void onManagePresentationKitModeActivated() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		DetailFragment<?> detailFragment = getManagePresentationKitFeedbackFragment();
		// Replaces whatever the detail container holds with the manage-mode feedback.
		ft.replace(R.id.fragment_detail_container, detailFragment, "detailFragmentTag");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}

	@Override
	public void onManagePresentationKitModeDeactivated() {
		super.onMasterItemSelected(null);
	}

	/**
	 * Gets the feedback fragment that is to be displayed when Manage My Presentation Kit Mode is activated.
	 */
	private DetailFragment<?> getManagePresentationKitFeedbackFragment() {
		FeedbackDetailFragment<Document> feedbackFragment = new FeedbackDetailFragment<Document>();
		Bundle args = new Bundle();
		args.putString(FeedbackDetailFragment.FEEDBACK_TITLE, getResources().getString(R.string.feedback_manage_presentation_kit_title));
		// A RecommendedKit gets its own description; every other kit gets the generic manage text.
		String description = (presentationKit instanceof RecommendedKit) ? getResources().getString(R.string.feedback_manage_downloaded_recommende_kit)
				: getResources().getString(R.string.feedback_manage_presentation_kit_description);
		args.putString(FeedbackDetailFragment.FEEDBACK_DESCRIPTION, description);
		args.putInt(FeedbackDetailFragment.FEEDBACK_ICON_ID, R.drawable.manage_blank);
		feedbackFragment.setArguments(args);

		return feedbackFragment;
	}

	@Override
	public void onSwitchItem(int position) {

		// For example, position -1 sets the flag so that the next document detail fragment is told
		// to load from its last page, while 0 or above clears it.
		if (position >= 0) {
			shouldLoadFromLastPage = false;
		} else {
			shouldLoadFromLastPage = true;
		}

		// If no PresentationKitMasterFragment is found under this tag, the request is dropped and
		// the flag stays as set above.
		MasterFragment masterFragment = (MasterFragment) this.getChildFragmentManager().findFragmentByTag("masterFragmentTag");
		if (masterFragment != null && masterFragment instanceof PresentationKitMasterFragment) {
			((PresentationKitMasterFragment) masterFragment).switchItem(position);
		}
	}
}
