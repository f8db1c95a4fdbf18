package com.galladex.android.apps.mobile.ui.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.model.AssetKit;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.ui.assetsinkit.AssetsInKitActivity;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragmentFactory;
import com.galladex.android.apps.mobile.ui.masterdetail.FeedbackDetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterDetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterFragment;

public class DownloadMasterDetailFragment extends MasterDetailFragment<IDownloadableItem>{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this fragment for back stack changes so the title and drawer indicator reset
		// when the single-pane detail is popped.
		getChildFragmentManager().addOnBackStackChangedListener(this);
	}
	
	@Override
	protected DetailFragment<IDownloadableItem> getDetailFragment(IDownloadableItem detailObject){
		// Null detail object means no selection, so the default download feedback message is shown
		// instead of a detail.
		DetailFragment<IDownloadableItem> f = null;
		if(detailObject == null){
			// Load feedback fragment
			f = new FeedbackDetailFragment<IDownloadableItem>();
			Bundle b = new Bundle();
			// Default feedback values for the download section
			b.putInt(FeedbackDetailFragment.FEEDBACK_ICON_ID, R.drawable.download_custdoc_feedback_icon);
			b.putString(FeedbackDetailFragment.FEEDBACK_TITLE, getResources().getString(R.string.feedback_download_title));
			b.putString(FeedbackDetailFragment.FEEDBACK_DESCRIPTION, getResources().getString(R.string.feedback_download_description));
			f.setArguments(b);
		}
		else if(detailObject.getDownloadStatus() == DownloadProgressStatus.COMPLETED){
			// This is a completed object downloaded in this device
			// Load the general detail fragment factory
			DetailFragmentFactory f_factory = DetailFragmentFactory.getInstance(getActivity());
			// Only completed downloads get a type-specific detail, chosen by the shared factory
			// from the item's type.
			f = (DetailFragment<IDownloadableItem>) f_factory.getDetailFragment(detailObject);
			
			// Update the action bar title according to the type of the downloaded object
			if(isMultipane)
			{
				setActionBarCustomTitleAndSubtitle(getResources().getString(R.string.action_bar_title_downloads), detailObject.getSavoItemTitle());
			}
			else{
				// On a single pane the detail fills the screen, so the title names the item type
				// and the subtitle is cleared.
				setActionBarCustomTitleAndSubtitle(getResources().getString(
						f_factory.getDetailFragmentPhoneTitleId(detailObject)), null);
			}
		}
		else if((detailObject.getDownloadStatus() == DownloadProgressStatus.INPROGRESS) ||
				(detailObject.getDownloadStatus() == DownloadProgressStatus.STARTING)){
			// Download still running: show the detail fragment specific to downloads in progress.
			f = new DownloadInProgressDetailFragment();
		}else{
			// The download is neither completed nor in progress, so show a
			// "download not completed" message.
			f = new FeedbackDetailFragment<IDownloadableItem>();
			
			// put the feedback arguments
			Bundle b = new Bundle();
			b.putInt(FeedbackDetailFragment.FEEDBACK_ICON_ID, R.drawable.download_custdoc_feedback_icon);
			b.putString(FeedbackDetailFragment.FEEDBACK_TITLE, getResources().getString(R.string.feedback_download_error_title));
			b.putString(FeedbackDetailFragment.FEEDBACK_DESCRIPTION, getResources().getString(R.string.feedback_download_error_description));
			f.setArguments(b);
		}
		
		// A detail is shown, so the navigation drawer indicator is turned off
		updateNavigationDrawerIndicatorState(false);
		// Status values other than completed, in progress or starting all fall through to the
		// "download not completed" feedback.
		return f;
	}
	
	
	@Override
	protected MasterFragment<IDownloadableItem> getMasterFragment(){
		// Show the general "Downloads" title in the action bar
		setActionBarCustomTitleAndSubtitle(getResources().getString(
				R.string.action_bar_title_downloads), null);
		
		return new DownloadMasterFragment();
	}
	
	
	/**
	 * Reaction of the masterdetail to a certain item selected
	 */
	@Override
	public void onMasterItemSelected(IDownloadableItem selectedItem){
		// Kits never reach the detail pane; a kit that is not completed does nothing when
		// selected.
		if(selectedItem instanceof AssetKit){
			// A kit opens the AssetsInKit view instead of a detail
			AssetKit selectedKit = (AssetKit) selectedItem;
			if(selectedItem.getDownloadStatus() == DownloadProgressStatus.COMPLETED){
				// Download of all assets on this kit is completed
				Bundle assetInKitBundle = new Bundle();
				// Tablet and phone use different bundle keys for the kit, and the phone also
				// passes the unique id, so both must match what the kits activity reads.
				if(SavoConf.isDeviceTablet){
					assetInKitBundle.putSerializable("presentationKit", selectedKit);
				}
				else{
					assetInKitBundle.putString("recKitUniqueId", selectedKit.UniqueId);
					assetInKitBundle.putSerializable("recKit_serializable", selectedKit);
				}
				
				Intent assetsInKitActivityIntent = new Intent(getActivity(), AssetsInKitActivity.class);
				assetsInKitActivityIntent.putExtra("assetInKitActivityBundle", assetInKitBundle);
				startActivity(assetsInKitActivityIntent);
			}
		}
		else{
			// Update the action bar subtitle with the title of the selected item, if any
			String accessedObjectTitle = null;
			// Null selection leaves the subtitle empty but is still passed on to the base class.
			if(selectedItem != null){
				accessedObjectTitle = selectedItem.getSavoItemTitle();
			}
			setActionBarCustomTitleAndSubtitle(getResources().getString(
					R.string.action_bar_title_downloads), accessedObjectTitle);

			super.onMasterItemSelected(selectedItem);
		}
	}


	@Override
	public void onBackStackChanged() {
		FragmentManager fm = getChildFragmentManager();
		// An empty child back stack on a single pane means the detail was popped and only the
		// master list is visible.
		if(!isMultipane && (fm.getBackStackEntryCount() == 0)){
			// Set the action bar title back when the detail fragment is removed from backstack
			setActionBarCustomTitleAndSubtitle(getResources().getString(
					R.string.action_bar_title_downloads), null);
			
			// The master view is shown again on single pane, so turn the drawer indicator back on
			updateNavigationDrawerIndicatorState(true);
		}
	}
}
