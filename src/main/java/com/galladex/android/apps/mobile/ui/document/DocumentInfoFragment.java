/*
 * Shows the details of a single document asset. onCreateView inflates the layout and looks up its
 * views. When the document carries a compliance flag, it also shows the flag panel, filled from
 * the current tenant's compliance settings. initInfoFieldItemsList builds the label and value
 * rows: tablets get name, type, size, an optional library and the description as rows, while
 * phones get size and an optional library as rows plus the description in a separate text block.
 * getSizeString puts a page or slide count in front of the formatted file size for paged document
 * types.
 */
package com.galladex.android.apps.mobile.ui.document;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.Previews;
import com.galladex.android.apps.mobile.model.Tenant;
import com.galladex.android.apps.mobile.ui.AssetInfoFragment;
import com.galladex.android.apps.mobile.ui.helper.ComplianceFlags;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.helper.SiteSettingsHandler;
import com.galladex.android.apps.mobile.ui.view.AssetTagsView;
import com.galladex.android.apps.mobile.ui.view.FlaggedContentView;
import com.galladex.android.apps.mobile.util.FileUtils;

import java.util.ArrayList;

/**
 * 
 * DocumentInfoFragment
 * 
 * This class serves displaying the 'document' information view
 */
public class DocumentInfoFragment extends AssetInfoFragment {

    /**
     * The description text and its container are used only on phones, where the description sits
     * outside the row list.
     */
    private TextView descriptionText;
    private View descriptionView;
    /**
     * The compliance flag panel is made visible only for flagged documents; otherwise it keeps the
     * visibility set in the layout.
     */
    private FlaggedContentView flaggedView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the view layout
        View viewRoot = inflater.inflate(R.layout.fragment_document_info, container, false);

        // Get info item layout
        documentInfoItemsView = (LinearLayout) viewRoot.findViewById(R.id.document_info_Items);

        descriptionText = (TextView)viewRoot.findViewById(R.id.descriptionText);
        descriptionView = viewRoot.findViewById(R.id.descriptionView);
        
        tagsView = (AssetTagsView)viewRoot.findViewById(R.id.tagsView);
        
        flaggedView = (FlaggedContentView)viewRoot.findViewById(R.id.flaggedView);
        
        // check to see if the document is flagged
        if(getDocument().Flagged)
        {
            // get the tenant
            Tenant tenant = SiteSettingsHandler.getInstance(getActivity()).getTenant();
            
            flaggedView.setVisibility(View.VISIBLE);
            
            // configure the flagged view
            flaggedView.configureForFlagDetails(ComplianceFlags.getComplianceFlag(tenant.ComplianceSettings), 
                                                tenant.ComplianceSettings.FlagLabel, 
                                                tenant.ComplianceSettings.FlagDescription);
        }

        return viewRoot;
    }

	/**
     * Returns Asset as Document
     * 
     * @return Document
     */
    private Document getDocument() {
        // The inherited asset is cast on every call, so an asset that is not a Document fails here
        // with a ClassCastException.
        return (Document) asset;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galladex.android.apps.mobile.ui.AssetInfoFragment#initInfoFieldItemsList()
     */
    @Override
    protected void initInfoFieldItemsList() {
        // A new list replaces any earlier one, so calling this again rebuilds the rows instead of
        // appending duplicates.
        infoItems = new ArrayList<InfoFieldItem>();

        // if the device is a tablet
        if (SavoConf.isDeviceTablet) {
            // Add the name
            infoItems.add(new InfoFieldItem(R.string.info_field_name, getDocument().Title, 0));
            // Add the type
            infoItems.add(new InfoFieldItem(R.string.info_field_type, getDocument().getType().name(), getDocument().getIconRes()));
            // Add size
            infoItems.add(new InfoFieldItem(R.string.info_field_size, getSizeString(), 0));
            // if this document is in a library
            if(getDocument().Library != null)
            {
                // add library
                infoItems.add(new InfoFieldItem(R.string.info_field_library, getDocument().Library.Name, 0));
            }
            // Add the description
            infoItems.add(new InfoFieldItem(R.string.info_field_description, getDocument().Description, 0));            
        }
        else {
            // Add the size
            infoItems.add(new InfoFieldItem(R.string.info_field_size, getSizeString(), 0));
            // if this document is in a library
            if(getDocument().Library != null)
            {
                // add library
                infoItems.add(new InfoFieldItem(R.string.info_field_library, getDocument().Library.Name, 0));
            }
            // descriptionView and descriptionText are assigned only in onCreateView, so on phones
            // this method must run after the view exists or it throws a NullPointerException.
            descriptionView.setVisibility(View.VISIBLE);
            descriptionText.setText(getDocument().Description);
        }
    }
    
    /**
     * Returns a string for the document size
     * 
     * @return String Size string
     */
    private String getSizeString() {
        String sizeString = FileUtils.getFileSize(getDocument().FileSize, getActivity());
        Previews[] previews = getDocument().Previews;
        // Each preview counts as one page or slide, and with no previews the count is 0, which
        // still selects a plural form.
        int pages = previews != null ? previews.length : 0;
        switch (getDocument().getType()) {
            case PPT:
                // getQuantityString picks the plural form for pages and inserts pages into it, and
                // the size is then appended after a comma; for example, a deck with 12 previews
                // yields the 12-slide text, a comma and the formatted size.
                sizeString = String.format(getResources().getQuantityString(R.plurals.pptSlideCount, pages, pages)
                        + ", %s", FileUtils.getFileSize(getDocument().FileSize, getActivity()));
                break;
            case PDF:
            case DOC:
            case XLS:
                sizeString = String.format(getResources().getQuantityString(R.plurals.documentPageCount, pages, pages)
                        + ", %s", FileUtils.getFileSize(getDocument().FileSize, getActivity()));
                break;
        }
        // Types other than PPT, PDF, DOC and XLS fall through with only the formatted file size.
        return sizeString;
    }
}
