/*
 * Hosts the search screen as a master/detail pair. It gives the search master fragment this
 * container's own arguments, and builds a detail fragment for each selection. With no selection,
 * the detail is a feedback placeholder with a blank-search icon and text. With a selection,
 * DetailFragmentFactory builds the item's detail fragment; in single-pane layouts the action bar
 * is also rebuilt and titled.
 */
package com.galladex.android.apps.mobile.ui.search;

import android.os.Bundle;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragmentFactory;
import com.galladex.android.apps.mobile.ui.masterdetail.FeedbackDetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterDetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterFragment;

public class SearchMasterDetailFragment extends MasterDetailFragment<ISavoItem> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens to the child fragment manager, which holds the master and detail; the superclass
        // must implement the back-stack listener for this call to compile.
        getChildFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected DetailFragment<? extends ISavoItem> getDetailFragment(ISavoItem currentSavoItem) {
        DetailFragment<? extends ISavoItem> detailFragment;

        // A null item means nothing is selected, so a feedback placeholder is shown instead of
        // item details.
        if (currentSavoItem == null) {
            detailFragment = new FeedbackDetailFragment<>();

            Bundle arguments = new Bundle();
            arguments.putInt(FeedbackDetailFragment.FEEDBACK_ICON_ID, R.drawable.search_blank);
            arguments.putString(FeedbackDetailFragment.FEEDBACK_TITLE,
                    getResources().getString(R.string.feedback_search_title));
            arguments.putString(FeedbackDetailFragment.FEEDBACK_DESCRIPTION,
                    getResources().getString(R.string.feedback_search_description));
            detailFragment.setArguments(arguments);
        } else {
            DetailFragmentFactory detailFragmentFactory = DetailFragmentFactory.getInstance(getActivity());
            detailFragment = detailFragmentFactory.getDetailFragment(currentSavoItem);

            // Only the single-pane layout retitles the action bar: the custom view is cleared
            // before setupActionBar, then the factory's phone title for this item is set with no
            // subtitle.
            if (!isMultipane) {
                getActivity().getActionBar().setCustomView(null);
                setupActionBar();

                setActionBarCustomTitleAndSubtitle(getResources()
                        .getString(detailFragmentFactory.getDetailFragmentPhoneTitleId(currentSavoItem)), null);
            }
        }

        return detailFragment;
    }

    @Override
    protected MasterFragment<ISavoItem> getMasterFragment() {
        SearchMasterFragment searchMasterFragment = new SearchMasterFragment();
        // Passes the container's arguments through unchanged, so the master is built from the same
        // inputs.
        searchMasterFragment.setArguments(getArguments());

        return searchMasterFragment;
    }
}
