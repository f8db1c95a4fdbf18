/*
 * Master list of the documents inside one recommended kit. onCreate reads the kit from the
 * arguments, either as a serialized object or as a bare unique id, and loads its documents from
 * the database once. initialize then binds the adapter and shows either the list or an empty
 * message. getCount and getView serve that same documentsList. The options menu offers download of
 * the whole kit, which is disabled while a kit download is starting or canceling. A click reports
 * an analytics event, passes the document to the item-select listener and rebuilds the menu.
 */
package com.galladex.android.apps.mobile.ui.assetsinkit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.AnalyticsDataFactory;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventActions;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventCategory;
import com.galladex.android.apps.mobile.analytics.AnalyticsServiceManager;
import com.galladex.android.apps.mobile.analytics.IAnalyticsDataModel;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.DownloadHelper;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.database.facade.RecommendedKitFacade;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.main.SlideOutMenuItemType;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterListFragment;
import com.galladex.android.apps.mobile.ui.view.listitems.AbstractListItem;
import com.galladex.android.apps.mobile.ui.view.listitems.SavoListItemFactory;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Menu UI for Assets Inside Kit.
 * 
 * This fragment shows the list of assets that are inside a kit.
 * 
 */
public class AssetsInKitMasterFragment extends MasterListFragment<Document> implements AdapterView.OnItemClickListener {
    /**
     * Filled once in onCreate. getCount, getView and onItemClick all index into it, so positions
     * must stay aligned with it.
     */
    private ArrayList<Document> documentsList = null;
    /**
     * Either the deserialized kit or a stub whose only field set here is UniqueId.
     */
    private RecommendedKit recommendedKit = null;
    /**
     * Becomes true after the first click and is never reset here. On tablets it switches the menu
     * to the after-selection variant.
     */
    private boolean isItemSelected;

    public static final String KEY_REC_KIT_UNIQUE_ID = "recKitUniqueId";
    public static final String KEY_REC_KIT_OBJECT = "recKit_serializable";
    public static final String KEY_IS_FROM_DOWNLOADS = "isFromDownloads";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        documentsList = new ArrayList<Document>();

        Bundle bundle = getArguments();
        if (bundle == null)
            throw new IllegalArgumentException("Intent does not contain any bundle data with key");

        // If the object under KEY_REC_KIT_OBJECT is missing or is not a RecommendedKit, the code
        // falls back to the unique id. It throws when neither is present.
        Serializable serializableKit = bundle.containsKey(KEY_REC_KIT_OBJECT)
                ? bundle.getSerializable(KEY_REC_KIT_OBJECT) : null;
        if (serializableKit instanceof RecommendedKit) {
            recommendedKit = (RecommendedKit) serializableKit;
        } else {
            String recKitUniqueId = bundle.containsKey(KEY_REC_KIT_UNIQUE_ID)
                    ? bundle.getString(KEY_REC_KIT_UNIQUE_ID) : null;
            if (recKitUniqueId == null) {
                // We should have a serializable or a string extra representing the
                // recommended kit.
                throw new IllegalArgumentException("Bundle does not contains kit object or kit id.");
            }
            recommendedKit = new RecommendedKit();
            recommendedKit.UniqueId = recKitUniqueId;
        }
        // Runs in onCreate, before any view exists, so update() already sees the final list.
        getAssetsInsideRecommendedKitFromDatabase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View retVal = view;

        // On tablets the list view from the superclass is nested inside the kit-items layout,
        // filling its parent. On phones it is returned unchanged.
        if (SavoConf.isDeviceTablet) {
            retVal = inflater.inflate(R.layout.fragment_kit_items_list_master, null);

            android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

            retVal.setLayoutParams(layoutParams);

            LinearLayout linearLayout = (LinearLayout) retVal.findViewById(R.id.layout_kit_items_list);
            linearLayout.addView(view);
        }

        return retVal;
    }

    @Override
    protected void initialize() {

        // The adapter must be attached before update() decides which view to show.
        init();
        update();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // With an asset count of zero, no menu is inflated at all.
        if (recommendedKit.AssetCount != 0) {
            if (isItemSelected && SavoConf.isDeviceTablet) {
                inflater.inflate(R.menu.menu_asset_inside_kits_after_asset_selection, menu);
            } else {
                inflater.inflate(R.menu.menu_asset_inside_kits, menu);
            }

            // Refreshes the kit's status from the downloads table, so the check below reflects
            // progress made after the fragment was created.
            getDownloadStatusFromDb();

            // Both menu variants are expected to contain menu_download_entire_rec_kit. A missing
            // item would make findItem return null here.
            if (recommendedKit.getDownloadStatus() == DownloadProgressStatus.STARTING
                    || recommendedKit.getDownloadStatus() == DownloadProgressStatus.CANCELING) {
                MenuItem downloadAllItem = menu.findItem(R.id.menu_download_entire_rec_kit);
                downloadAllItem.setEnabled(false);
            }
        }
    }

    private void getDownloadStatusFromDb() {
        DownloadedItemsFacade itemsFacade = new DownloadedItemsFacade();
        // Only a row found for this kit's id overwrites its status. Otherwise the status the kit
        // already carries is kept.
        IDownloadableItem item = itemsFacade.getDownloadedItem(getActivity(), recommendedKit.getId());

        if (item != null) {
            recommendedKit.setDownloadStatus(item.getDownloadStatus());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = super.onOptionsItemSelected(item);

        // Records the analytics event, queues the whole kit with DownloadHelper and closes the
        // host activity.
        if (item.getItemId() == R.id.menu_download_entire_rec_kit) {
            IAnalyticsDataModel dataModel = AnalyticsDataFactory.createEventHit(AnalyticsEventCategory.RECOMMENDED_KIT
                    , AnalyticsEventActions.DOWNLOAD_ENTIRE_KIT, null, 0L);
            AnalyticsServiceManager.getInstance().send(dataModel);
            DownloadHelper.getInstance().startDownload(recommendedKit);
            getCurrentActivity().finish();
            retVal = true;
        }

        return retVal;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        IAnalyticsDataModel dataModel = AnalyticsDataFactory.createEventHit(AnalyticsEventCategory.RECOMMENDED_KIT
                , AnalyticsEventActions.VIEWED_ASSET, null, 0L);
        AnalyticsServiceManager.getInstance().send(dataModel);
        // The list position maps directly to documentsList, the same list that getCount and
        // getView use.
        Document document = documentsList.get(position);

        if (itemSelectListener != null)
            itemSelectListener.onMasterItemSelected(document);

        isItemSelected = true;
        // Forces onCreateOptionsMenu to run again, now with isItemSelected true.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    protected int getCount() {
        return documentsList.size();
    }

    @Override
    protected View getView(int position, View convertView, ViewGroup parent) {
        IDownloadableItem item = documentsList.get(position);
        // A recycled row is reused as it is. A new row is built by the factory only when there is
        // none to recycle. Either way it is reconfigured for the current document.
        AbstractListItem listItem = (AbstractListItem) convertView;

        if (listItem == null) {
            listItem = SavoListItemFactory.getListItemForType(item, getCurrentActivity());
        }

        listItem.configureForItem(item, SlideOutMenuItemType.UNKNOWN);

        return listItem;
    }

    private void init() {
        masterListView.setAdapter(listAdapter);
    }

    private void update() {
        // The count is used both to choose the plural form and as its argument, so for example 1
        // gives the singular header and 3 the plural one.
        String headerText = getResources().getQuantityString(R.plurals.search_items_header, documentsList.size(),
                documentsList.size());

        itemCountTextView.setText(headerText);

        // An empty list shows the no-assets message and attaches no click listener.
        if (documentsList.size() > 0) {
            showView(MasterFragment.MasterViewType.MASTER_CONTENT_VIEW);
            masterListView.setOnItemClickListener(this);
        } else {
            savoMessageView.showMessage(
                    getResources().getString(R.string.assets_in_kit_no_assets_found_title),
                    getResources().getString(R.string.assets_in_kit_no_assets_found_description),
                    R.drawable.reckits_empty);
            showView(MasterFragment.MasterViewType.MASTER_MESSAGE_VIEW);
        }
    }

    private void getAssetsInsideRecommendedKitFromDatabase() {

        ArrayList<Document> itemsList;

        // The status here is whatever the kit object carried when onCreate ran. A completed
        // download reads assets through PresentationKitFacade, any other status through
        // RecommendedKitFacade.
        if (recommendedKit.getDownloadStatus() == DownloadProgressStatus.COMPLETED)
            itemsList = new PresentationKitFacade().getAssetsInKit(getCurrentActivity(), recommendedKit.UniqueId);
        else
            itemsList = new RecommendedKitFacade().getAssetsInKit(getCurrentActivity(), recommendedKit.UniqueId);

        // A null result leaves the list empty, which leads to the no-assets message.
        if (itemsList != null)
            documentsList.addAll(itemsList);
    }

    @Override
    public String getTitle() {
        // The title is the same fixed string for every kit.
        return getResources().getString(R.string.recKitMenuTitle);
    }
}
