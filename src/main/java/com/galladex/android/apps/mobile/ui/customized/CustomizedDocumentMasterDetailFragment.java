/*
 * Runs the customized-document master-detail screen and keeps the action bar title and navigation
 * drawer indicator in step with what is shown. getMasterFragment supplies the list, and
 * getDetailFragment supplies the pane for a selection: a feedback placeholder when nothing is
 * selected, otherwise a pane built by the shared factory. Selecting an item shows its title as the
 * subtitle and turns the drawer indicator off. On a single pane, both are restored once the child
 * back stack empties.
 */
package com.galladex.android.apps.mobile.ui.customized;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragmentFactory;
import com.galladex.android.apps.mobile.ui.masterdetail.FeedbackDetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterDetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterFragment;

public class CustomizedDocumentMasterDetailFragment
    extends MasterDetailFragment<CustomizedDocument>
{
    @Override
    protected DetailFragment<CustomizedDocument> getDetailFragment(CustomizedDocument selectedItem)
    {
        DetailFragment<CustomizedDocument> detailFragment;
        
        // A null selection gets a placeholder pane whose icon, title and description are passed as
        // fragment arguments under the feedback keys.
        if (selectedItem == null)
        {
            detailFragment = new FeedbackDetailFragment<CustomizedDocument>();
            
            Bundle arguments = new Bundle();
            
            arguments.putInt(
                FeedbackDetailFragment.FEEDBACK_ICON_ID,
                R.drawable.customized_blank);
            
            arguments.putString(
                FeedbackDetailFragment.FEEDBACK_TITLE,
                getResources().getString(R.string.feedback_customized_document_title));
            
            arguments.putString(
                FeedbackDetailFragment.FEEDBACK_DESCRIPTION,
                getResources().getString(R.string.feedback_customized_document_description));
            
            detailFragment.setArguments(arguments);
        }
        else
        {
            DetailFragmentFactory detailFragmentFactory =
                DetailFragmentFactory.getInstance(getActivity());
        
            // The factory builds the pane from the item, and the result is cast to the
            // document-typed detail fragment.
            detailFragment =
                (DetailFragment<CustomizedDocument>) detailFragmentFactory.getDetailFragment(selectedItem);
    
            // Only a single-pane layout replaces the title, using the phone title resource the
            // factory returns for this item.
            if (! isMultipane)
            {
                setActionBarCustomTitleAndSubtitle(
                   getResources().getString(detailFragmentFactory.getDetailFragmentPhoneTitleId(selectedItem)),
                   null);
            }
            
            // Registers for child back-stack changes so that onBackStackChanged can restore the
            // list title later.
            getChildFragmentManager().addOnBackStackChangedListener(this);
    
        }
        
        return detailFragment;
    }

    @Override
    protected MasterFragment<CustomizedDocument> getMasterFragment()
    {
        setActionBarCustomTitleAndSubtitle(
           getResources().getString(R.string.action_bar_title_customized_docs),
           null);
        
        return new CustomizedDocumentMasterFragment();
    }

    @Override
    public void onMasterItemSelected(CustomizedDocument selectedItem)
    {
        // A null selection leaves the action bar as it is before the superclass handles it.
        if (selectedItem != null)
        {
            setActionBarCustomTitleAndSubtitle(
                getResources().getString(R.string.action_bar_title_customized_docs),
                selectedItem.Title);
    
            updateNavigationDrawerIndicatorState(false);
        }
        
        super.onMasterItemSelected(selectedItem);
    }

    @Override
    public void onBackStackChanged()
    {
        FragmentManager fragmentManager = getChildFragmentManager();
        
        // An empty child back stack on a single pane means no detail entry remains, so the menu
        // title returns and the drawer indicator is turned back on.
        if (! isMultipane &&
             fragmentManager.getBackStackEntryCount() == 0) 
        {
            setActionBarCustomTitleAndSubtitle(
                getResources().getString(R.string.slideout_menu_customized_docs),
                null);
            
            updateNavigationDrawerIndicatorState(true);
        }
    }
}
