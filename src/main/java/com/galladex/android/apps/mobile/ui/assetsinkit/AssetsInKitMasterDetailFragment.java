/*
 * Pairs the kit's asset list with a detail pane and keeps the action bar title in step with it.
 * getMasterFragment passes its own arguments to an AssetsInKitMasterFragment and reads the kit for
 * the title. getDetailFragment shows a feedback placeholder when no document is given, and
 * otherwise a factory-built document view. Selecting an item sets the title and subtitle and
 * registers this fragment for child back-stack changes. When that back stack empties,
 * onBackStackChanged restores the kit name as the title.
 */
package com.galladex.android.apps.mobile.ui.assetsinkit;

import android.os.Bundle;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.AssetKit;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragmentFactory;
import com.galladex.android.apps.mobile.ui.masterdetail.FeedbackDetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterDetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterFragment;

/**
 * Master Detail Fragment to show assets inside kit, This class is responsible for assets inside kit. Assets inside
 * kit and assets detail information is handle by this class.
 */
public class AssetsInKitMasterDetailFragment extends MasterDetailFragment<Document> {

    /**
     * Set only in getMasterFragment, and read by the selection and back-stack handlers. While it
     * is null, those handlers leave the kit title alone.
     */
    private AssetKit recommendedKit = null;

    @Override
    protected MasterFragment<Document> getMasterFragment() {

        MasterFragment<Document> assetsInsideKitFragment = new AssetsInKitMasterFragment();
        Bundle bundle = getArguments();

        // recommendedKit stays null when the key is missing, and the title updates below are
        // then skipped. In practice the master fragment also requires a kit object or a kit id.
        if (bundle != null && bundle.containsKey(AssetsInKitMasterFragment.KEY_REC_KIT_OBJECT)) {
            recommendedKit = (AssetKit) bundle.get(AssetsInKitMasterFragment.KEY_REC_KIT_OBJECT);

            // The subtitle is null until a document is selected.
            setActionBarCustomTitleAndSubtitle(recommendedKit.Name, null);
        }

        assetsInsideKitFragment.setArguments(bundle);

        return assetsInsideKitFragment;
    }

    @Override
    protected DetailFragment<Document> getDetailFragment(Document decoratedItem) {

        DetailFragment<Document> detailFragment;

        // A null item means nothing is selected. The pane then shows the empty-kit icon with the
        // assets-inside-kit feedback title and description.
        if (decoratedItem == null) {
            detailFragment = new FeedbackDetailFragment<Document>();

            Bundle bundle = new Bundle();
            bundle.putString(FeedbackDetailFragment.FEEDBACK_TITLE,
                    getResources().getString(R.string.feedback_assets_inside_kit_title));
            bundle.putString(FeedbackDetailFragment.FEEDBACK_DESCRIPTION,
                    getResources().getString(R.string.feedback_assets_inside_kit_description));
            bundle.putInt(FeedbackDetailFragment.FEEDBACK_ICON_ID, R.drawable.reckits_empty);

            detailFragment.setArguments(bundle);
        } else {
            detailFragment = DetailFragmentFactory.getInstance(getActivity()).getDocumentDetailFragment(decoratedItem);
        }

        return detailFragment;
    }

    @Override
    public void onMasterItemSelected(Document item) {

        // On multipane layouts the kit name stays as the title and the document title becomes the
        // subtitle. On phones a fixed asset-detail title replaces the kit name.
        if (isMultipane) {
            if (item != null && recommendedKit != null)
                setActionBarCustomTitleAndSubtitle(recommendedKit.Name, item.Title);
        } else {

            String kitName = getResources().getString(R.string.action_bar_title_asset_detail_view_phone);
            setActionBarCustomTitleAndSubtitle(kitName, null);
        }

        // The listener is needed so that onBackStackChanged can restore the kit title once the
        // detail is popped.
        getChildFragmentManager().addOnBackStackChangedListener(this);

        super.onMasterItemSelected(item);
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();

        // A count of zero means the detail entry has been popped. The title returns to the kit
        // name with no subtitle.
        if (getChildFragmentManager().getBackStackEntryCount() == 0 && recommendedKit != null) {
            setActionBarCustomTitleAndSubtitle(recommendedKit.Name, null);
        }
    }

}
