package com.galladex.android.apps.mobile.ui.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.AnalyticsDataFactory;
import com.galladex.android.apps.mobile.analytics.AnalyticsServiceManager;
import com.galladex.android.apps.mobile.analytics.IAnalyticsDataModel;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.SavoTaskManager;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.database.facade.AbstractFacade;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.ui.AppInfoFragment;
import com.galladex.android.apps.mobile.ui.SlidingOverlayActivity;
import com.galladex.android.apps.mobile.ui.helper.SavoAlertDialogFragment;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.helper.SavoEmailHandler;
import com.galladex.android.apps.mobile.ui.helpscreens.HelpScreenActivity;
import com.galladex.android.apps.mobile.ui.helpscreens.HelpScreenType;
import com.galladex.android.apps.mobile.ui.main.SlideOutMenuItemType;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterListFragment;
import com.galladex.android.apps.mobile.ui.view.listitems.AbstractListItem;
import com.galladex.android.apps.mobile.ui.view.listitems.MultipleSelectDownloadDocListItem;
import com.galladex.android.apps.mobile.ui.view.listitems.SavoListItemFactory;
import com.galladex.android.apps.mobile.util.AssetComplianceSettingHandler;
import com.galladex.android.apps.mobile.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A fragment representing a list of {@link IDownloadableItem}
 *
 */

public class DownloadMasterFragment extends MasterListFragment<IDownloadableItem> implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, TaskStatusListener, AbstractFacade.IDatabaseOperationCallback <ArrayList<IDownloadableItem>> {

    /**
     * All downloads items list
     */
    private ArrayList<IDownloadableItem> mDownloadedItemList;

    /**
     * Currently selected downloaded item.
     */
    private IDownloadableItem mSelectedItem;

    /**
     * Stays true until onDbOperationComplete delivers the first load. While it is true, update()
     * shows only the loading view and mDownloadedItemList is still null.
     */
    private boolean isDataFetchingFromDb = true;

    /**
     * Currently selected downloaded items.
     */
    private ArrayList<IDownloadableItem> mSelectedDownloadedItemsList;

    /**
     * Action mode instance.
     */
    private ActionMode mActionMode;

    //Flag to track MultiSelection action mode
    private boolean mIsInActionMode;

    private TextView textViewCabSelectedItemCountText;
    private TextView textViewCabTitleText;

    //Broadcast receiver to get intent of new downloads request
    private BroadcastReceiver mNewDownloadStartedBroadcastreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits the receiver to this action. The check also guards a null
            // intent.
            if (intent != null && intent.getAction().equals("DownloadStarted")) {
                loadNewItems();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DownloadedItemsFacade facade = new DownloadedItemsFacade();
        facade.getDownloadedItemsAsync(getActivity(),this);
        IAnalyticsDataModel analyticsModel = AnalyticsDataFactory.createScreenHit(getResources().getString(R.string.downloadsMenuTitle));
        AnalyticsServiceManager.getInstance().send(analyticsModel);


        // Same fallback as in loadNewItems. The receiver is registered on the base context of
        // whichever activity is found.
        Activity parentActivity = null != getActivity() ? getActivity() : getParentFragment().getActivity();
        LocalBroadcastManager.getInstance(parentActivity.getBaseContext()).registerReceiver((mNewDownloadStartedBroadcastreceiver),
                new IntentFilter("DownloadStarted"));

    }

    @Override
    protected void initialize() {
        // Set OnItemClickListener so we can be notified on item clicks
        masterListView.setOnItemClickListener(this);

        // Set OnItemLongClickListener so we can be notified on item long clicks
        masterListView.setOnItemLongClickListener(this);

        // On tablets the status listener for the item shown in the detail pane is attached again
        // whenever the list is initialized.
        if(SavoConf.isDeviceTablet && mSelectedItem != null) {
            SavoTaskManager.getInstance(getActivity()).addTaskStatusListenerForTaskWithId(String.valueOf(mSelectedItem.getUniqueId()), this);
        }

        // Runs before initActionMode, so the list state is set before any multi-select mode is
        // rebuilt.
        update();

        initActionMode();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //Add menu items only if drawer layout is not opened
        if(!SavoConf.IS_DRAWER_OPEN) {
            // Inflate the menu; this adds items to the action bar if it is present.
            inflater.inflate(R.menu.menu_downloads, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts from the superclass result, so items handled there stay handled. The two cases
        // below only add to it.
        boolean isEventHandled = super.onOptionsItemSelected(item);

        int id = item.getItemId();

        switch (id) {
            case R.id.menu_app_info:
                showApplicationInfo();
                isEventHandled = true;
                break;
            case R.id.menu_help:
                showHelpScreen();
                isEventHandled = true;
                break;
            default:
                break;
        }

        return isEventHandled;
    }

    /**
     * Method to update views after the downloaded items list is loaded.
     */
    private void update() {
        if(!isDataFetchingFromDb) {
            // Update item count text
            setItemCountText(getResources().getQuantityString(R.plurals.master_list_items_count, mDownloadedItemList.size(), mDownloadedItemList.size()));

            // Notify our adapter of changes in the underlying data
            listAdapter.notifyDataSetChanged();

            // If list is empty, show message view
            if (mDownloadedItemList.isEmpty()) {
                savoMessageView.showMessage(getResources().getString(R.string.downloads_blank_title), null, R.drawable.download_custdoc_feedback_icon);

                showView(MasterFragment.MasterViewType.MASTER_MESSAGE_VIEW);
            } else {
                showView(MasterFragment.MasterViewType.MASTER_CONTENT_VIEW);
            }
        } else
            showView(MasterFragment.MasterViewType.MASTER_LOADING_VIEW);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Mirrors the registration in initialize and onItemClick, removing the listener for the
        // item last shown on a tablet.
        if (SavoConf.isDeviceTablet && mSelectedItem != null) {
            SavoTaskManager.getInstance(getActivity()).removeTaskStatusListenerForTaskWithId(String.valueOf(mSelectedItem.getUniqueId()), this);
        }

        //Unregister broadcast receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNewDownloadStartedBroadcastreceiver);
    }

    @Override
    protected int getCount() {
        // Reports zero until the first database load has produced the list.
        return mDownloadedItemList != null ? mDownloadedItemList.size() : 0;
    }

    @Override
    protected View getView(int position, View convertView, ViewGroup parent) {

        IDownloadableItem downloadedItem = mDownloadedItemList.get(position);
        // A recycled row is reused as it is. Only a missing row is built by the factory for this
        // item's type.
        AbstractListItem listItem = (AbstractListItem) convertView;

        if (listItem == null) {
            listItem = SavoListItemFactory.getListItemForType(downloadedItem, getCurrentActivity(), SlideOutMenuItemType.DOWNLOADS);
        }

        boolean enabledFlag = true;

        if(mIsInActionMode) {

            // In multi-select, items with an active download are shown disabled so they cannot
            // join a selection.
            if (downloadedItem.getDownloadStatus() == DownloadProgressStatus.INPROGRESS ||
                    downloadedItem.getDownloadStatus() == DownloadProgressStatus.STARTING ||
                    downloadedItem.getDownloadStatus() == DownloadProgressStatus.CANCELING) {
                enabledFlag = false;
            }

            if (listItem instanceof MultipleSelectDownloadDocListItem) {
                // The mark is recomputed on every bind because recycled rows may carry the mark of
                // another item.
                boolean isCurrentDocumentSelected = doesListContainsItem(mSelectedDownloadedItemsList, downloadedItem);
                ((MultipleSelectDownloadDocListItem) listItem).setMarked(isCurrentDocumentSelected);
            }
        }

        // enabledFlag is always true outside multi-select.
        listItem.configureForItem(mDownloadedItemList.get(position), SlideOutMenuItemType.DOWNLOADS, enabledFlag);

        return listItem;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        IDownloadableItem downloadedDoclistItem = mDownloadedItemList.get(position);

        if (mSelectedDownloadedItemsList != null) {

            // Items that are starting, downloading or canceling cannot be toggled. The same states
            // are drawn disabled in getView.
            if (downloadedDoclistItem.getDownloadStatus() != DownloadProgressStatus.INPROGRESS &&
                    downloadedDoclistItem.getDownloadStatus() != DownloadProgressStatus.STARTING &&
                    downloadedDoclistItem.getDownloadStatus() != DownloadProgressStatus.CANCELING) {
                //Un-select Item
                if (doesListContainsItem(mSelectedDownloadedItemsList, downloadedDoclistItem)) {
                    // Removes every entry with a matching id, not only the first, so duplicates of
                    // the same item cannot stay selected.
                    Iterator<IDownloadableItem> docItr = mSelectedDownloadedItemsList.iterator();
                    while (docItr.hasNext()) {
                        IDownloadableItem currentDocument = docItr.next();
                        // Items are matched by getId and not by reference, because list items and
                        // selected items may be different instances after a reload.
                        if ((currentDocument.getId()).equals(downloadedDoclistItem.getId())) {
                            docItr.remove();
                        }
                    }
                    masterListView.setItemChecked(position, false);
                    if (view instanceof MultipleSelectDownloadDocListItem) {
                        ((MultipleSelectDownloadDocListItem) view).setMarked(false);
                    }
                }
                //Select Item
                else {
                    mSelectedDownloadedItemsList.add(downloadedDoclistItem);
                    masterListView.setItemChecked(position, true);
                    if (view instanceof MultipleSelectDownloadDocListItem) {
                        ((MultipleSelectDownloadDocListItem) view).setMarked(true);
                    }
                }
            }

            // Invalidating re-runs onPrepareActionMode, which refreshes the menu enablement and
            // the selected count.
            mActionMode.invalidate();
        } else {
            // If we're on a phone device, launch document detail activity
            if (!SavoConf.isDeviceTablet) {

                // On phones the item is stored as selected whatever its status, but only a
                // COMPLETED item is passed on to the listener.
                mSelectedItem = mDownloadedItemList.get(position);
                DownloadProgressStatus downloadProgressStatus = downloadedDoclistItem.getDownloadStatus();

                //Check download progress status and display message accordingly
                if (downloadProgressStatus == DownloadProgressStatus.INPROGRESS || downloadProgressStatus == DownloadProgressStatus.STARTING || downloadProgressStatus == DownloadProgressStatus.CANCELING) {
                  //Do nothing in case of downloading
                } else if (downloadedDoclistItem.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
                   selectDownloadedItem();
                } else if (downloadProgressStatus == DownloadProgressStatus.CANCELED) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.download_cancel_message_toast), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.download_error_message_toast), Toast.LENGTH_LONG).show();
                }
            }
            //If we're on a tablet, we don't launch a new activity/fragment
            else {
                // Only one task listener is kept on tablets: the old item's listener is removed
                // before the new item's one is added.
                if (null != mSelectedItem) {
                    //Remove old listener
                    SavoTaskManager.getInstance(getActivity()).removeTaskStatusListenerForTaskWithId(String.valueOf(mSelectedItem.getUniqueId()), this);
                }

                mSelectedItem = mDownloadedItemList.get(position);

                //Notify item is being selected
                selectDownloadedItem();

                // Added after the selection so status changes for the newly shown item update the
                // detail pane.
                SavoTaskManager.getInstance(getActivity()).addTaskStatusListenerForTaskWithId(String.valueOf(mSelectedItem.getUniqueId()), this);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // A non-null list means multi-select is already running, so a second long click does not
        // start another action mode.
        if(mSelectedDownloadedItemsList == null) {

            // The list is created before the action mode starts. onPrepareActionMode reads its
            // size, and onItemClick uses its non-null state to choose selection toggling.
            mSelectedDownloadedItemsList = new ArrayList<>();

            deselectListItemsView();

            //Start action mode
            mActionMode = getCurrentActivity().startActionMode(new MultiSelectionActionModeCallback());
            // The custom view needs mActionMode, so it is set only after startActionMode has
            // returned.
            setCustomViewToActionMode();
        }

        return false;
    }

    /**
     * Method to update download progress of downloadable items in case of tablets.
     * @param taskId is a string containing task id
     * @param taskEvent is an object of TaskEvent
     */
    @Override
    public void taskStatusChanged(final String taskId, final TaskEvent taskEvent) {

        if (taskEvent != null && SavoConf.isDeviceTablet) {

            // Only STARTING and terminal states pass for the selected item, so the detail pane is
            // re-notified at those points only. Other progress events for the item are ignored.
            if (mSelectedItem != null && taskId.equals(String.valueOf(mSelectedItem.getUniqueId())) && (taskEvent.getProgressStatus() == DownloadProgressStatus.STARTING
                    || taskEvent.getProgressStatus() == DownloadProgressStatus.COMPLETED || taskEvent.getProgressStatus() == DownloadProgressStatus.CANCELED || taskEvent.getProgressStatus() == DownloadProgressStatus.ERROR)) {

                // The status is written onto the item before notifying, so the listener sees the
                // new state.
                mSelectedItem.setDownloadStatus(taskEvent.getProgressStatus());

                //Notify item is being selected
                selectDownloadedItem();
            }
        }
    }

    /**
     * Callback to get all downloaded items.
     * @param downloadedItemList is a list of downloaded items.
     */
    @Override
    public void onDbOperationComplete(ArrayList<IDownloadableItem> downloadedItemList) {
        mDownloadedItemList = downloadedItemList;
        isDataFetchingFromDb = false;

        // The load can finish after the fragment is detached. The data is kept, but the views are
        // refreshed only while an activity is attached.
        if(getActivity() != null) {
            update();
        }
    }

    /**
     * Method to notify the selected Item
     */
    private void selectDownloadedItem() {
        if (null != itemSelectListener) {
            itemSelectListener.onMasterItemSelected(mSelectedItem);
        }
    }

    /**
     * Method to update the ActionMode CustomView
     */
    private void setCustomViewToActionMode() {

        LayoutInflater vi = getLayoutInflater(null);
        View customActionBarView = vi.inflate(R.layout.view_contextual_action_bar, null);

        textViewCabSelectedItemCountText = (TextView) customActionBarView.findViewById(R.id.text_view_cab_selected_item_count);
        textViewCabTitleText = (TextView) customActionBarView.findViewById(R.id.text_view_cab_title);
        // Only the title is set here. The selected count is filled in by onPrepareActionMode.
        if(textViewCabTitleText != null) { textViewCabTitleText.setText(getResources().getString(R.string.action_bar_title_downloads)); }

        mActionMode.setCustomView(customActionBarView);
    }

    /**
     * Helper method to un-select items
     */
    private void deselectListItemsView() {
        // Clears the checked state for every adapter position and unmarks the rows that are
        // children of the list.
        for (int i = 0; i < masterListView.getCount(); i++) {
            masterListView.setItemChecked(i, false);
            if (masterListView.getChildAt(i) instanceof MultipleSelectDownloadDocListItem) {
                ((MultipleSelectDownloadDocListItem) masterListView.getChildAt(i)).setMarked(false);
            }
        }
    }

    /**
     * Method to show dialog to confirm delete before actually deleting the selected items.
     */
    private void showDialogToDeleteSelectedDownloadedItems() {

        // Copies the selection now, because either button finishes the action mode first.
        // onDestroyActionMode then clears and nulls mSelectedDownloadedItemsList, so the delete
        // must work from this snapshot.
        final ArrayList<IDownloadableItem> docs = new ArrayList(mSelectedDownloadedItemsList);
        Resources resources = getResources();
        SavoAlertDialogFragment.SavoDialogFragmentBuilder builder = new SavoAlertDialogFragment.SavoDialogFragmentBuilder(getActivity());
        builder.setTitle(resources.getString(R.string.delete_selected_downloaded_items_dialog_title));

        builder.setNegativeButton(resources.getString(R.string.delete_selected_downloaded_items_dialog_cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                mActionMode.finish();
            }
        });

        builder.setPositiveButton(resources.getString(R.string.delete_selected_downloaded_items_dialog_delete_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Finishing first ends multi-select and clears the live selection. The delete then
                // runs on the docs snapshot captured when the dialog was built.
                mActionMode.finish();

                deleteSelectedDownloadedItems(docs);
            }
        });

        builder.create().show(getFragmentManager(), null);
    }

    /**
     * Helper method to delete selected items
     */
    private void deleteSelectedDownloadedItems(final ArrayList<IDownloadableItem> downloadedItemsList) {

        // A null or empty list shows no progress dialog and makes no database call.
        if(downloadedItemsList != null && !downloadedItemsList.isEmpty()) {

            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.deleting_document_text));
            progressDialog.show();
            DownloadedItemsFacade downloadedItemsFacade = new DownloadedItemsFacade();

            downloadedItemsFacade.deleteDownloadedItemsAsync(getActivity(), downloadedItemsList, new AbstractFacade.IDatabaseOperationCallback <ArrayList<IDownloadableItem>> (){
                @Override
                public void onDbOperationComplete(ArrayList<IDownloadableItem> deletedItemsList) {
                    progressDialog.dismiss();

                    // Removed items are matched by id against the list the facade returns, so only
                    // items it reports as deleted leave the visible list.
                    Iterator<IDownloadableItem> iterator = mDownloadedItemList.iterator();
                    while(iterator.hasNext()) {
                        IDownloadableItem currentDownloadedItem = iterator.next();

                        if(doesListContainsItem(deletedItemsList, currentDownloadedItem)) {
                            iterator.remove();

                            // On tablets, deleting the item shown in the detail pane stops
                            // observing its task. Notifying with a null selection then clears the
                            // pane.
                            if(SavoConf.isDeviceTablet && mSelectedItem != null && currentDownloadedItem.getId().equals(mSelectedItem.getId())) {
                                //If deleted document is currently shown in the details pane, clear the details pane
                                //Remove old listener
                                SavoTaskManager.getInstance(getActivity()).removeTaskStatusListenerForTaskWithId(String.valueOf(mSelectedItem.getUniqueId()), DownloadMasterFragment.this);

                                mSelectedItem = null;

                                //Unselect the document from the master list
                                masterListView.clearChoices();

                                //Notify item is being selected
                                selectDownloadedItem();

                            }
                        }
                    }

                    ArrayList<File> downloadedItemCachedFiles = new ArrayList<>();

                    // Cached files are gathered only for items reported as deleted. Items without
                    // a cached location are skipped.
                    for (IDownloadableItem downloadedItem : deletedItemsList) {
                        String cachedFileLocation = downloadedItem.getCachedFileLocation();

                        if(cachedFileLocation != null) {
                            File itemCachedFile = new File(cachedFileLocation);
                            downloadedItemCachedFiles.add(itemCachedFile);
                        }
                    }

                    //Delete downloaded items cache
                    FileUtil.deleteFilesRecursiveAsync(downloadedItemCachedFiles);

                    // Refreshes the count, the adapter and the empty message once the list has
                    // shrunk.
                    update();

                }
            });
        }
    }

    /**
     * Method to show Application information Screen.
     */
    private void showApplicationInfo() {

        Intent slidingOverlayIntent = new Intent(getActivity(), SlidingOverlayActivity.class);

        //Put target class name in bundle
        Bundle bundle = new Bundle();
        bundle.putSerializable("fragmentClassName", AppInfoFragment.class);

        slidingOverlayIntent.putExtra("slidingOverlayActivityBundle", bundle);
        startActivity(slidingOverlayIntent);
        // Disables the transition animation, so the overlay activity appears without one.
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Method to show Help Screen.
     */
    private void showHelpScreen() {

        Intent intent = new Intent(getCurrentActivity(), HelpScreenActivity.class);
        intent.putExtra(HelpScreenActivity.HELP_SCREEN_TYPE, HelpScreenType.HELP_SCREEN_TYPE_DOWNLOADS);
        startActivity(intent);

    }

    /**
     * Helper method to check that itemToCheck is present in provided items list.
     *
     * @param itemsList   list of document items.
     * @param itemToCheck
     * @return true if document list contains document else false
     */
    private boolean doesListContainsItem(List<IDownloadableItem> itemsList, IDownloadableItem itemToCheck) {
        boolean isPresent = false;
        for (IDownloadableItem currentDocument : itemsList) {
            if ((currentDocument.getId()).equals(itemToCheck.getId())) {
                isPresent = true;
                break;
            }
        }

        return isPresent;
    }

    /**
     * Method to init ActionMode
     * This method helps to persist mode on orientation change
     */
    private void initActionMode() {
        if (mIsInActionMode) {

            //Make old list copy
            ArrayList<IDownloadableItem> selectedItemsList = new ArrayList<>(mSelectedDownloadedItemsList);

            //finish old action mode
            if (mActionMode != null) {
                mActionMode.finish();
            }

            // Update selection list
            mSelectedDownloadedItemsList = selectedItemsList;

            // Starting new action mode
            mActionMode = getCurrentActivity().startActionMode(new MultiSelectionActionModeCallback());

            // setting custom view
            setCustomViewToActionMode();

            mActionMode.invalidate();
        }
    }

    /**
     * Method to check for new download request and update UI for the same.
     */
    private void loadNewItems() {
        //Get current downloaded items from DB and previously existing downloaded item list and compare its size

        DownloadedItemsFacade downloadedItemsFacade = new DownloadedItemsFacade();
        // Falls back to the parent fragment's activity when this fragment has none.
        Activity parentActivity = null != getActivity() ? getActivity() : getParentFragment().getActivity();
        Context context = parentActivity.getBaseContext();

        // Reads the downloads synchronously just to compare counts. A full async reload is done
        // when the first load has not delivered a list yet, or when the database holds more items
        // than the list, for example 5 stored against 4 shown.
        if (mDownloadedItemList == null || downloadedItemsFacade.getDowloadedItems(context).size() > mDownloadedItemList.size()) {
            downloadedItemsFacade.getDownloadedItemsAsync(context, this);
        }
    }

    /**
     * Method to enable/disable ActionItem.
     * @param item is an object of MenuItem
     * @param enabled is a boolean value true or false
     */
    private void setActionItemEnabled(MenuItem item, boolean enabled) {
        if(item != null) {
            item.setEnabled(enabled);
        }
    }

    /**
     * @return returns Title string of MasterListFragment.
     */
    @Override
    public String getTitle(){
        return getResources().getString(R.string.downloadsMenuTitle);
    }

    /**
     * Inner class to handle actions on ActionMode
     */
    private class MultiSelectionActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Set before the adapter is notified, so getView already draws the rows in
            // multi-select form.
            mIsInActionMode = true;

            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_downloaded_items_action, menu);

            // Multiple choice lets setItemChecked keep several rows checked while the mode is
            // active.
            masterListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

            //Notify dataset to redraw list view with multi-select items
            listAdapter.notifyDataSetChanged();

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            MenuItem emailMenuItem = menu.findItem(R.id.menu_email_selected_downloaded_items);
            MenuItem deleteMenuItem = menu.findItem(R.id.menu_delete_selected_downloaded_items);

            // Both actions start enabled when anything is selected. The loops below can only
            // disable them, never enable them again.
            if(mSelectedDownloadedItemsList.size() == 0) {
                //Disable all menu items
                setActionItemEnabled(deleteMenuItem, false);
                setActionItemEnabled(emailMenuItem, false);
            } else {
                //Enable all menu items
                setActionItemEnabled(deleteMenuItem, true);
                setActionItemEnabled(emailMenuItem, true);
            }

            // Email stays enabled only if every selected item is a Document, has COMPLETED status,
            // and allows emailing as an attachment. The first item that fails any of these
            // disables it and ends the loop.
            for(IDownloadableItem currentDownloadedItem : mSelectedDownloadedItemsList) {

                boolean isCurrentDownloadItemDocument = (currentDownloadedItem instanceof Document);

                //If any of the selected item is not a Document then disable email item
                if (!isCurrentDownloadItemDocument) {
                    setActionItemEnabled(emailMenuItem, false);
                    break;
                }
                //If any of the selected document is not in completed downloaded status then disable email item
                else if (currentDownloadedItem.getDownloadStatus() != DownloadProgressStatus.COMPLETED) {
                    setActionItemEnabled(emailMenuItem, false);
                    break;
                }
                //If any of the selected document email attachment option is false then disable email menu item
                else if (isCurrentDownloadItemDocument) {
                    Document mDocument = (Document) currentDownloadedItem;

                    AssetComplianceSettingHandler mAssetComplianceSettingHandler = new AssetComplianceSettingHandler(mDocument);

                    if (!mAssetComplianceSettingHandler.canEmailAssetAsAttachment()) {
                        setActionItemEnabled(emailMenuItem, false);
                        break;
                    }
                }
            }

            for(IDownloadableItem currentDownloadedItem : mSelectedDownloadedItemsList) {

                // Delete is disabled only while a selected item is STARTING or INPROGRESS.
                if(currentDownloadedItem.getDownloadStatus() == DownloadProgressStatus.INPROGRESS || currentDownloadedItem.getDownloadStatus() == DownloadProgressStatus.STARTING) {
                    setActionItemEnabled(deleteMenuItem, false);
                    break;
                }
            }


            // Set selected downloaded item count in action bar
            if(textViewCabSelectedItemCountText != null) {
                textViewCabSelectedItemCountText.setText(String.format(getResources().getString(R.string.contextual_action_bar_selected_item_count_text), mSelectedDownloadedItemsList.size()));
            }

            // Returns false even though the menu items and count text were changed in place.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_email_selected_downloaded_items:

                    SavoEmailHandler mSavoEmailHandler = new SavoEmailHandler(getCurrentActivity());
                    mSavoEmailHandler.sendDownloadedItemsAsAttachment(mSelectedDownloadedItemsList);

                    // Ending the mode also clears the selection. The email handler was given the
                    // list before that happens.
                    mActionMode.finish();
                    return true;

                case R.id.menu_delete_selected_downloaded_items:

                    showDialogToDeleteSelectedDownloadedItems();

                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mIsInActionMode = false;

            // A null list is the signal for "not in multi-select". onItemClick and onItemLongClick
            // both branch on it, so it must be nulled here and not just emptied.
            mSelectedDownloadedItemsList.clear();
            mSelectedDownloadedItemsList = null;

            // Called after the selection is nulled, so any row rebinding done afterwards draws
            // unmarked rows.
            deselectListItemsView();

            // Returns the list to single choice so the tablet detail selection can be shown again.
            masterListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            //Make the previously selected item from Master list in TABLET case
            if(mSelectedItem != null) {
                // Stays -1 when the previously selected item is no longer in the list, for example
                // after it was deleted. No row is checked in that case.
                int selectedItemPosition = -1;

                for(int i = 0; i<mDownloadedItemList.size(); i++) {
                    if(mDownloadedItemList.get(i).getId().equals(mSelectedItem.getId())) {
                        selectedItemPosition = i;
                        break;
                    }
                }

                if(selectedItemPosition >= 0) {
                    masterListView.setItemChecked(selectedItemPosition, true);
                }
            }

            //Notify dataset to redraw list view with no multi-select items
            listAdapter.notifyDataSetChanged();

            // Clear reference
            mActionMode = null;
        }
    }

}
