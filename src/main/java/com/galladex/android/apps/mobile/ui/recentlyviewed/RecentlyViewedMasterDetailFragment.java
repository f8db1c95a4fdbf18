/*
 * Runs the recently viewed screen as a master/detail pair, with RecentlyViewedMasterFragment as
 * the list. When an item is picked, a search entry opens the search screen with its title, and any
 * other item goes to the base class's selection handling. getDetailFragment builds the right pane
 * and sets the action bar title: a feedback placeholder for a null item, otherwise whatever
 * DetailFragmentFactory gives for the item. The fragment also listens to its own child back stack.
 * On phones, when that stack empties, the list's title and drawer indicator come back.
 */
package com.galladex.android.apps.mobile.ui.recentlyviewed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.model.SearchedItem;
import com.galladex.android.apps.mobile.model.ThingType;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragmentFactory;
import com.galladex.android.apps.mobile.ui.masterdetail.FeedbackDetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterDetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterFragment;
import com.galladex.android.apps.mobile.ui.search.SearchActivity;

public class RecentlyViewedMasterDetailFragment extends
                MasterDetailFragment<ISavoItem> {

        @Override
        public void onCreate(final Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Registering this fragment makes onBackStackChanged below run on every push or
                // pop of a child fragment, which is how the phone layout notices the return to the
                // list.
                getChildFragmentManager().addOnBackStackChangedListener(this);
        }

        @Override
        public void onMasterItemSelected(final ISavoItem savoItem) {
                // for search item go to Search Results window by firing an intent
                if (savoItem.getThingType() == ThingType.SEARCH_ITEM) {
                        // The cast relies on every item whose type is SEARCH_ITEM being a
                        // SearchedItem instance; any other class with that type would throw
                        // ClassCastException here.
                        SearchedItem mItem = (SearchedItem) savoItem;
                        Intent searchIntent =
                                        new Intent(RecentlyViewedMasterDetailFragment.this.getActivity(),
                                                        SearchActivity.class);
                        // The search screen gets the saved search's title under the key
                        // "searchKeyWord" as its keyword.
                        searchIntent.putExtra("searchKeyWord", mItem.getTitle());
                        startActivity(searchIntent);
                } else {
                        // Items that are not searches, including every other ThingType, follow the
                        // master/detail base class's selection path.
                        super.onMasterItemSelected(savoItem);
                }
        }

        /**
         * Both branches end by calling updateNavigationDrawerIndicatorState(false), and
         * onBackStackChanged sets it back to true once the phone layout is back at the list.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected DetailFragment<? extends ISavoItem> getDetailFragment(final ISavoItem savoItem) {
                DetailFragment<ISavoItem> detailFragment;

                // A null item gets a placeholder pane instead of a factory lookup: the
                // recents_blank icon plus the recent-feedback title and description, passed as
                // fragment arguments.
                if (savoItem == null) {
                        detailFragment = new FeedbackDetailFragment<ISavoItem>();

                        Bundle bundle = new Bundle();
                        bundle.putInt(FeedbackDetailFragment.FEEDBACK_ICON_ID,
                                        R.drawable.recents_blank);
                        bundle.putString(FeedbackDetailFragment.FEEDBACK_TITLE, getResources()
                                        .getString(R.string.feedback_recent_title));
                        bundle.putString(FeedbackDetailFragment.FEEDBACK_DESCRIPTION, getResources()
                                        .getString(R.string.feedback_recent_description));
                        detailFragment.setArguments(bundle);
                } else {
                        DetailFragmentFactory factory =
                                        DetailFragmentFactory
                                                        .getInstance(RecentlyViewedMasterDetailFragment.this
                                                                        .getActivity());
                        // The factory's result is cast to the ISavoItem-typed fragment, which is
                        // why the method suppresses unchecked warnings.
                        detailFragment = (DetailFragment<ISavoItem>) factory.getDetailFragment(savoItem);
                        // With both panes visible, the title stays "Recent" and the item's title
                        // becomes the subtitle. On a phone the detail fills the screen, so the
                        // factory's per-item title id is used with no subtitle.
                        if (isMultipane) {
                                setActionBarCustomTitleAndSubtitle(getResources().getString(
                                                R.string.slideout_menu_recent), savoItem.getSavoItemTitle());
                        } else {
                                setActionBarCustomTitleAndSubtitle(getResources().getString(
                                                factory.getDetailFragmentPhoneTitleId(savoItem)),
                                                null);
                        }
                }
                // update drawer indicator state
                updateNavigationDrawerIndicatorState(false);
                return detailFragment;
        }

        @Override
        protected MasterFragment<ISavoItem> getMasterFragment() {
                // Set Action bar text
                setActionBarCustomTitleAndSubtitle(
                                getResources().getString(R.string.slideout_menu_recent), null);
                // Each call builds a new master list and resets the action bar to the plain
                // "Recent" title.
                return new RecentlyViewedMasterFragment();
        }

        @Override
        public void onBackStackChanged() {
                // get the FragmentManager that holds all the child fragments of
                // this parent fragment
                FragmentManager fragmentManager = getChildFragmentManager();

                // handle changes to the drawer indicator
                if (!isMultipane && fragmentManager.getBackStackEntryCount() == 0) {
                        // This runs only in single-pane mode and only when the child back stack is
                        // empty, meaning the detail was popped and the list shows again. A
                        // multipane layout keeps whatever title the last detail set.
                        setActionBarCustomTitleAndSubtitle(
                                        getResources().getString(R.string.slideout_menu_recent), null);

                        // update drawer indicator state
                        updateNavigationDrawerIndicatorState(true);
                }
        }
}
