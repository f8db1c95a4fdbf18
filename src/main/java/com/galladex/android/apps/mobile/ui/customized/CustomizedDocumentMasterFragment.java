/*
 * Drives a paged list of customized documents. onCreate requests page 1 from the
 * users/@me/customizeddocuments endpoint, CustomizedDocumentsTask replaces mCollection with the
 * result, and update() merges stored download statuses before choosing the loading, message or
 * content view. Later pages come from loadMoreItems, whose CustomizedDocumentPagingTask appends to
 * mCollection while mPageIndex tracks which page to ask for. A normal tap opens a downloaded
 * document or starts its download, and on tablets it always selects the document. A long press
 * enters a contextual action mode where only completed downloads can be marked, then emailed or
 * deleted; mSelectedCustomizedDocsList being non-null is what marks that mode for clicks.
 */
package com.galladex.android.apps.mobile.ui.customized;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.core.service.DownloadActionType;
import com.galladex.android.apps.mobile.core.service.DownloadHelper;
import com.galladex.android.apps.mobile.core.service.DownloadType;
import com.galladex.android.apps.mobile.database.facade.AbstractFacade;
import com.galladex.android.apps.mobile.database.facade.CustomizedDocsFacade;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.CustomizedDocumentsResults;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.ui.helper.SavoAlertDialogFragment;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.helper.SavoEmailHandler;
import com.galladex.android.apps.mobile.ui.main.SlideOutMenuItemType;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterEndlessListFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterFragment;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.ui.view.listitems.AbstractListItem;
import com.galladex.android.apps.mobile.ui.view.listitems.CustomizedDocListItem;
import com.galladex.android.apps.mobile.ui.view.listitems.SavoListItemFactory;
import com.galladex.android.apps.mobile.util.FileUtil;

import java.io.File;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Controller class for Customized Document master page.
 *
 */
public class CustomizedDocumentMasterFragment extends MasterEndlessListFragment<CustomizedDocument> implements OnItemClickListener, OnItemLongClickListener {
    /**
     * Set only when the first-page request fails; update() reads it to show an offline or a
     * generic error when the list is empty.
     */
    private SavoError mSavoError;
    /**
     * Last document handed to the item-select listener; onDestroyActionMode re-checks its row, and
     * a delete that removes it sends it to the listener again.
     */
    private CustomizedDocument mSelectedItem;
    /**
     * Documents marked in action mode, null outside it; onItemClick uses that null to tell a
     * normal tap from a selection toggle.
     */
    private ArrayList<CustomizedDocument> mSelectedCustomizedDocsList;
    private ActionMode mActionMode;
    private TextView mTextViewCabSelectedItemCountText;
    private TextView mTextViewCabTitleText;
    /**
     * True between onCreateActionMode and onDestroyActionMode; row binding uses it to disable
     * undownloaded rows, and initActionMode uses it to restart the mode.
     */
    private boolean mIsInActionMode;

    /**
     * 1-based page number sent as startPage; raised before each paging request and stepped back if
     * that request fails.
     */
    private int mPageIndex;
    /**
     * Total reported by the first-page response; paging stops once mCollection reaches it, and it
     * stays 0 until that response arrives.
     */
    private int mTotalResults;

    /**
     * Non-null while the first-page request is outstanding; update() does nothing until a response
     * handler clears it, and onDestroy stops the request if still pending.
     */
    private ISavoAPIDataSource customizedDocumentApiDataSource = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list exists before the request starts, so the response handlers and list callbacks
        // always have a collection to fill.
        mCollection = new ArrayList<CustomizedDocument>();

        //first call, so page index will start from 1
        mPageIndex = 1;
        // The request starts before any view exists; the response handlers only call update() when
        // getActivity() is non-null.
        getCustomizedDocumentsFromApi();
    }

    @Override
    protected void initialize() {
        // Order matters: listeners and the loading view come first, update() then shows content
        // only if page 1 already arrived, and initActionMode last restores any selection mode.
        initView();
        update();
        initActionMode();
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.customizedMenuTitle);
    }

    @Override
    public void onDestroy() {
        if (customizedDocumentApiDataSource != null) {
            SavoAPICallManager.getInstance().stopAPI(customizedDocumentApiDataSource);
        }
        super.onDestroy();
    }

    @Override
    protected int getContentViewTypeCountForList() {
        // Every row is a document built by the same list-item path, so one view type is reported.
        return 1;
    }

    @Override
    protected int getContentViewTypeForList(int currentPosition) {
        return 1;
    }
    
    @Override
    protected View getListHeaderView() {
        // no header view
        return null;
    }
    
    /**
     * Method to check whether document is downloaded or not.
     * @param customizedDocument
     * @return true if document downloaded otherwise false.
     */
    private boolean isDocDownloaded(CustomizedDocument customizedDocument){
        // Only COMPLETED counts; STARTING, INPROGRESS or CANCELING documents are treated as not
        // downloaded.
        return customizedDocument.getDownloadStatus() == DownloadProgressStatus.COMPLETED;
    }

    @Override
    protected void loadMoreItems() {
        // With 25 items per page and a total of 60, page 2 is requested at 25 items, page 3 at 50,
        // and nothing once all 60 are loaded.
        if (mCollection.size() < mTotalResults) {
            // Raised before the request because getCustomizedDocumentsRestClient reads mPageIndex
            // when the rest client is built.
            mPageIndex++;

            // Differs from CustomizedDocumentApiDataSource only in its handler, which appends
            // instead of replacing; it is not kept in customizedDocumentApiDataSource, so update()
            // and onDestroy ignore it.
            ISavoAPIDataSource datasource = new ISavoAPIDataSource() {

                @Override
                public RestClient getRestClient() {
                    return getCustomizedDocumentsRestClient();
                }

                @Override
                public boolean returnRawData() {
                    return false;
                }

                @Override
                public Class getResponseClassType() {
                    return CustomizedDocumentsResults.class;
                }

                @Override
                public IProcessResponse getResponseHandler() {
                    return new CustomizedDocumentPagingTask();
                }
            };
            //call for more work
            SavoAPICallManager.getInstance().startAPI(datasource);
        }
    }

    @Override
    protected boolean canLoadMoreData() {
        // Before the first response mTotalResults is 0, so an empty non-null list reports that
        // nothing more can load.
        return mCollection == null || mCollection.size() < mTotalResults;
    }

    @Override
    protected View getContentViewForItem(int position, View convertView, ViewGroup parent) {
        // Positions index mCollection directly, which holds because there is no header view.
        CustomizedDocument customizedDocument = ((ArrayList<CustomizedDocument>) mCollection).get(position);
        AbstractListItem itemView = (AbstractListItem)convertView;
        if(itemView == null) {
            // A new row view is built only when there is no recycled one to reuse.
            itemView = SavoListItemFactory.getListItemForType(customizedDocument, getCurrentActivity());
        }
        SlideOutMenuItemType menuItem = SlideOutMenuItemType.CUSTOMIZED_DOCS;
        boolean enabled = true;
        // Outside action mode every row is enabled and marks are left alone; inside it a document
        // still INPROGRESS, for example, shows disabled.
        if (mIsInActionMode) {
            if(customizedDocument.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
                enabled = true;
            } else {
                enabled = false;
            }
            
            if(itemView instanceof CustomizedDocListItem) {
                // The mark is recomputed on every bind because a recycled view can carry the mark
                // of another document.
                boolean selected = mSelectedCustomizedDocsList.contains(customizedDocument);
                ((CustomizedDocListItem) itemView).setMarked(selected);
            }
        }
        itemView.configureForItem(customizedDocument, menuItem, enabled);
        return itemView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomizedDocument customizedDocument = ((ArrayList<CustomizedDocument>) mCollection).get(position);
        // A non-null selection list means action mode, so the tap toggles selection instead of
        // opening anything.
        if (mSelectedCustomizedDocsList != null) {
            // Documents that are not fully downloaded cannot be marked; the tap only refreshes the
            // action bar.
            if (isDocDownloaded(customizedDocument)) {
                if (mSelectedCustomizedDocsList.contains(customizedDocument)) {
                    mSelectedCustomizedDocsList.remove(customizedDocument);
                    masterListView.setItemChecked(position, false);
                    if(view instanceof CustomizedDocListItem) {
                        ((CustomizedDocListItem) view).setMarked(false);
                    }
                } else {
                    mSelectedCustomizedDocsList.add(customizedDocument);
                    masterListView.setItemChecked(position, true);
                    if(view instanceof CustomizedDocListItem) {
                        ((CustomizedDocListItem) view).setMarked(true);
                    }
                }
            }
            // Invalidating runs onPrepareActionMode, which updates the selected count text and the
            // email and delete items.
            mActionMode.invalidate(); 
        } else {
            if(SavoConf.isDeviceTablet) {
                mSelectedItem = customizedDocument;
                selectCustomizedDocument();
            } else {
                DownloadProgressStatus downloadStatus = customizedDocument.getDownloadStatus();
                // While a download is starting, running or canceling the tap does nothing, so a
                // second download is never started for it.
                if (downloadStatus != DownloadProgressStatus.INPROGRESS && downloadStatus != DownloadProgressStatus.STARTING && downloadStatus != DownloadProgressStatus.CANCELING) {
                    if (customizedDocument.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
                        mSelectedItem = customizedDocument;
                        selectCustomizedDocument();
                    } else {
                        // A zip URL wins over a PDF URL: with both set the type is ZIP, with only
                        // a PDF URL it is PDF, with neither it stays RAW.
                        DownloadType downloadType = DownloadType.RAW;
                        if (customizedDocument.UrlToDownloadZipFile != null && !customizedDocument.UrlToDownloadZipFile.isEmpty()) {
                            downloadType = DownloadType.ZIP;
                        } else if (customizedDocument.UrlToDownloadPDFFile != null && !customizedDocument.UrlToDownloadPDFFile.isEmpty()) {
                            downloadType = DownloadType.PDF;
                        }
                        DownloadHelper.getInstance().startDownload(customizedDocument, downloadType, DownloadActionType.NEW);
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Action mode is entered only once; long presses while it is active do nothing.
        if (mSelectedCustomizedDocsList == null) {
            // Statuses are refreshed from the database first because selection depends on
            // COMPLETED.
            updateDownloadStatusOfCustomizedDocuments();
            // The list must exist before startActionMode, since onPrepareActionMode reads its
            // size.
            mSelectedCustomizedDocsList = new ArrayList<CustomizedDocument>();
            deselectListItemsView();
            mActionMode = getCurrentActivity().startActionMode(new MultiSelectionActionModeCallback());
            // Needs mActionMode, so it can only run after startActionMode returns.
            setCustomViewToActionMode();
        }
        return false;
    }

    private void initView() {
        masterListView.setOnItemClickListener(this);
        masterListView.setOnItemLongClickListener(this);
        
        // The loading view stays until update() swaps in the content or a message.
        showView(MasterFragment.MasterViewType.MASTER_LOADING_VIEW);
    }

    private void update() {
        // Skipped while page 1 is pending; both response handlers clear the field and call
        // update() again.
        if(customizedDocumentApiDataSource == null) {
            updateDownloadStatusOfCustomizedDocuments();
            // Plural string chosen by count, so 1 item and 25 items get different wording.
            setItemCountText(getResources().getQuantityString(R.plurals.master_list_items_count, mCollection.size(), mCollection.size()));
    
            listAdapter.notifyDataSetChanged();
    
            // An empty list shows the request error if page 1 failed, otherwise the blank-state
            // message.
            if (mCollection.isEmpty()) {
                if (mSavoError != null) {
                    showErrorMessage();
                } else {
                    savoMessageView.showMessage(getResources().getString(R.string.customized_documents_blank_title), null, R.drawable.customized_blank);
                }
                showView(MasterFragment.MasterViewType.MASTER_MESSAGE_VIEW);
            } else {
                showView(MasterFragment.MasterViewType.MASTER_CONTENT_VIEW);
            }
        }
    }
    
    /**
     * Updates download statuses of customized documents from downloaded items.
     */
    private void updateDownloadStatusOfCustomizedDocuments() {
        // Matching below uses indexOf, so it depends on CustomizedDocument.equals pairing a loaded
        // document with its stored copy.
        ArrayList<CustomizedDocument> retrievedList = new CustomizedDocsFacade().getDownloadedCustomziedDocs(getActivity());
        // If nothing is returned, existing statuses are left untouched.
        if (retrievedList != null) {
            for (int i = 0; i < mCollection.size(); i++) {
                CustomizedDocument cust = ((ArrayList<CustomizedDocument>) mCollection).get(i);
                int index = retrievedList.indexOf(cust);
                if (index != -1) {
                    CustomizedDocument downloaded = retrievedList.get(index);
                    // Status and cached path are copied for both the main file and the PDF, which
                    // deletion later relies on.
                    cust.DownloadStatus = downloaded.DownloadStatus;
                    cust.cachedFileLocation = downloaded.cachedFileLocation;
                    cust.downloadStatusPdf = downloaded.downloadStatusPdf;
                    cust.cachedFileLocationPdf = downloaded.cachedFileLocationPdf;
                } else {
                    //Make status none as item not downloaded
                    cust.DownloadStatus = DownloadProgressStatus.NONE;
                    cust.downloadStatusPdf = DownloadProgressStatus.NONE;
                }
            }
        } 
    }

    /**
     * Notify any registered listeners when customized document is selected
     */
    private void selectCustomizedDocument() {
        // Without a listener, selecting only updates mSelectedItem.
        if (itemSelectListener != null) {
            itemSelectListener.onMasterItemSelected(mSelectedItem);
        }
    }

    private void showErrorMessage() {
        // OFFLINE_ERROR comes from socket or unknown-host failures; API_ERROR shows the generic
        // error.
        if (mSavoError == SavoError.OFFLINE_ERROR) {
            savoMessageView.showMessage(SavoMessageView.MessageType.OFFLINE);
        } else {
            savoMessageView.showMessage(SavoMessageView.MessageType.ERROR);
        }
    }

    private void deselectListItemsView() {
        // Unchecks every row so no single-choice highlight leaks into the multi-selection.
        for (int i = 0; i < masterListView.getCount(); i++) {
            masterListView.setItemChecked(i, false);
        }
    }

    private void setCustomViewToActionMode() {
        // The custom bar carries a title and a count text; the count is filled in by
        // onPrepareActionMode.
        View view = getLayoutInflater(null).inflate(R.layout.view_contextual_action_bar, null);
        mTextViewCabSelectedItemCountText = (TextView) view.findViewById(R.id.text_view_cab_selected_item_count);
        mTextViewCabTitleText = (TextView) view.findViewById(R.id.text_view_cab_title);
        if (mTextViewCabTitleText != null) {
            mTextViewCabTitleText.setText(getResources().getString(R.string.action_bar_title_customized_docs));
        }
        mActionMode.setCustomView(view);
    }

    private void getCustomizedDocumentsFromApi() {
        // Kept in the field so update() waits for it and onDestroy can stop it.
        customizedDocumentApiDataSource = new CustomizedDocumentApiDataSource();
        SavoAPICallManager.getInstance().startAPI(customizedDocumentApiDataSource);
    }

    /**
     * api call for customized document
     * @return RestClient
     */
    private RestClient getCustomizedDocumentsRestClient() {
        String customizedDocumentEndPoint = "users/@me/customizeddocuments";
        RestClient customizedDocumentsRestClient = RestClientFactory.getApiRestClient(customizedDocumentEndPoint);
        //items per page
        customizedDocumentsRestClient.addParam("Count", "25");
        customizedDocumentsRestClient.addParam("startPage", Integer.toString(mPageIndex));
        return customizedDocumentsRestClient;
    }

    /**
     * Runs the multi-selection contextual bar over the list, with email and delete actions for the
     * marked documents.
     */
    private class MultiSelectionActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mIsInActionMode = true;
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_customized_docs_action, menu);
            // Multiple choice lets setItemChecked keep several rows checked at once.
            masterListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuItem emailMenu = menu.findItem(R.id.menu_email_multiple_customized_docs);
            MenuItem deleteMenu = menu.findItem(R.id.menu_delete_multiple_customized_docs);

            // Email and delete are disabled while nothing is marked.
            if (mSelectedCustomizedDocsList.size() == 0) {
                setActionItemEnabled(emailMenu, false);
                setActionItemEnabled(deleteMenu, false);
            } else {
                setActionItemEnabled(emailMenu, true);
                setActionItemEnabled(deleteMenu, true);
            }
            if (mTextViewCabSelectedItemCountText != null) {
                // Selected Items text only updated here
                mTextViewCabSelectedItemCountText.setText(String.format(getResources().getString(R.string.contextual_action_bar_selected_item_count_text),
                        mSelectedCustomizedDocsList.size()));
            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
            case R.id.menu_email_multiple_customized_docs:
                // Handle email option.
                SavoEmailHandler mailHandler = new SavoEmailHandler(getCurrentActivity());
                // Emails the marked documents, then finishes the mode, which clears the selection.
                mailHandler.sendDownloadedItemsAsAttachment(mSelectedCustomizedDocsList);
                mActionMode.finish();
                return true;
            case R.id.menu_delete_multiple_customized_docs:
                // The mode stays open until one of the dialog buttons finishes it.
                showDialogToDeleteSelectedCustomizedDocuments();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mIsInActionMode = false;
            mSelectedCustomizedDocsList.clear();
            // Nulling the list returns onItemClick to normal tap behaviour.
            mSelectedCustomizedDocsList = null;
            deselectListItemsView();
            // Back to single choice so the previously selected document's row can be highlighted
            // again.
            masterListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if(mSelectedItem != null){
              //checking selected customized doc index to select in list
                int indexToSelect = -1;
                int index = -1;
                for (CustomizedDocument customizedDocument : mCollection) {
                    indexToSelect++;
                    if(customizedDocument.equals(mSelectedItem)){
                        index = indexToSelect;
                        break;
                    }
                }
                if(index >= 0){
                    masterListView.setItemChecked(index, true);
                }
            }
            // Rebinding drops marks and disabled looks now that mIsInActionMode is false.
            listAdapter.notifyDataSetChanged();
            mActionMode = null;
        }

    }

    /**
     * Show dialog confirmation to delete selected customized documents
     */
    private void showDialogToDeleteSelectedCustomizedDocuments() {
        // Copied now because finishing the action mode clears mSelectedCustomizedDocsList before
        // the delete runs.
        final ArrayList<IDownloadableItem> customizedDocuments = new ArrayList<IDownloadableItem>(mSelectedCustomizedDocsList);
        SavoAlertDialogFragment.SavoDialogFragmentBuilder confirmationDialog = new SavoAlertDialogFragment.SavoDialogFragmentBuilder(getCurrentActivity());
        Resources resources = getResources();
        confirmationDialog.setTitle(resources.getString(R.string.delete_selected_customized_docs_dialog_title));
        confirmationDialog.setMessage(resources.getString(R.string.delete_selected_customized_docs_dialog_message));
        confirmationDialog.setPositiveButton(resources.getString(R.string.delete_selected_customized_docs_dialog_delete_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishing first clears the live selection; the delete then works from the copy
                // taken above.
                mActionMode.finish();
                deleteSelectedCustomizedDocuments(customizedDocuments);
            }
        });

        confirmationDialog.setNegativeButton(resources.getString(R.string.delete_selected_customized_docs_dialog_cancel_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActionMode.finish();
            }
        });

        confirmationDialog.create().show(getFragmentManager(), null);
    }

    /**
     * Method to delete downloaded items.
     * @param customizedDocuments list of customized Documents.
     */
    private void deleteSelectedCustomizedDocuments(ArrayList<IDownloadableItem> customizedDocuments) {
        // A null or empty list does nothing, not even the progress dialog.
        if (customizedDocuments != null && !customizedDocuments.isEmpty()) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getActivity().getResources().getString(R.string.delete_customize_doc_message));
            progressDialog.show();
            DownloadedItemsFacade dataSource = new DownloadedItemsFacade();
            dataSource.deleteDownloadedItemsAsync(getActivity(), customizedDocuments, new AbstractFacade.IDatabaseOperationCallback<ArrayList<IDownloadableItem>>() {

                @Override
                public void onDbOperationComplete(ArrayList<IDownloadableItem> deletedItems) {
                    progressDialog.dismiss();
                    // If the document currently shown was deleted, the list choice is cleared and
                    // the document is sent to the listener again.
                    if(mSelectedItem != null && deletedItems.contains(mSelectedItem)) {
                        masterListView.clearChoices();
                        selectCustomizedDocument();
                    }
                    File deletedFile;
                    ArrayList<File> deletedFiles = new ArrayList<File>();
                    for(IDownloadableItem item : deletedItems) {
                        // The cast holds because the items come from the selection list of
                        // customized documents.
                        CustomizedDocument doc = (CustomizedDocument) item;
                        String cachedFileLocation = doc.cachedFileLocation;
                        if(cachedFileLocation != null) {
                            deletedFile = new File(cachedFileLocation);
                            deletedFiles.add(deletedFile);
                        }

                        /*
                         * delete pdf file. Check if pdf not null and different from the original file,
                         * as both original and pdf can be the same file.
                         */
                        String cachedFileLocationPdf = doc.cachedFileLocationPdf;
                        // If both paths are the same file, for example, only one entry is added.
                        if (cachedFileLocationPdf != null && !cachedFileLocationPdf.equals(cachedFileLocation)) {
                            deletedFile = new File(cachedFileLocationPdf);
                            deletedFiles.add(deletedFile);
                        }
                    }

                    // Files are removed in the background only after the database rows are gone.
                    FileUtil.deleteFilesRecursiveAsync(deletedFiles);
                    // Deleted documents no longer match stored copies, so their statuses revert to
                    // NONE before the rows are redrawn.
                    updateDownloadStatusOfCustomizedDocuments();
                    listAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Restarts the action mode if it was active, keeping the current selection.
     */
    private void initActionMode() {
        // If the mode was active when the view was set up again, the selection is copied because
        // finish() runs onDestroyActionMode, which clears and nulls the list; the copy is restored
        // before restarting.
        if (mIsInActionMode) {
            ArrayList<CustomizedDocument> selItems = new ArrayList<CustomizedDocument>(mSelectedCustomizedDocsList);
            if (mActionMode != null) {
                mActionMode.finish();
            }
            mSelectedCustomizedDocsList = selItems;
            mActionMode = getCurrentActivity().startActionMode(new MultiSelectionActionModeCallback());
            setCustomViewToActionMode();
            // Refreshes the count text and menu items for the restored selection.
            mActionMode.invalidate();
        }
    }

    /**
     * A menu item missing from the inflated menu is skipped instead of failing.
     */
    private void setActionItemEnabled(MenuItem menuItem, boolean enable) {
        if (menuItem != null) {
            menuItem.setEnabled(enable);
        }
    }
    
    private class CustomizedDocumentsTask implements IProcessResponse<CustomizedDocumentsResults>{
        @Override
        public void onPreExecute() {
            // do any thing before call back fires here
        }

        @Override
        public void processResponse(CustomizedDocumentsResults result) {
            // Cleared first so the update() call below is no longer skipped.
            customizedDocumentApiDataSource = null;
            // A response without Items keeps the previous collection and total, but update() still
            // runs.
            if (result.Items != null) {
                mTotalResults = result.totalResults;
                // Page 1 replaces the collection instead of appending to it.
                mCollection.clear();
                mCollection.addAll(result.Items);
            }
            // The fragment may be detached when the response arrives, in which case no views are
            // touched.
            if (getActivity() != null) {
                update();
            }
        }

        @Override
        public void processException(Exception exception) {
            // Only exceptions the shared handler does not take over lead to an error state here.
            if(!SavoExceptionHandler.handleException(exception)) {
                customizedDocumentApiDataSource = null;
                mSavoError = SavoError.API_ERROR;
                // Socket and unknown-host failures are treated as being offline.
                if(exception instanceof SocketException || exception instanceof UnknownHostException) {
                    mSavoError = SavoError.OFFLINE_ERROR;
                }
                if (getActivity() != null) {
                    update();
                }
            }
        }
    }

    /**
     * First-page data source; its handler replaces the collection and clears
     * customizedDocumentApiDataSource.
     */
    private class CustomizedDocumentApiDataSource implements ISavoAPIDataSource {
        @Override
        public RestClient getRestClient() {
            return getCustomizedDocumentsRestClient();
        }

        @Override
        public boolean returnRawData() {
            return false;
        }

        @Override
        public Class getResponseClassType() {
            return CustomizedDocumentsResults.class;
        }

        @Override
        public IProcessResponse getResponseHandler() {
            return new CustomizedDocumentsTask();
        }
    }

    /**
     * Handler for later pages; it appends results and never touches the view state that update()
     * manages.
     */
    private class CustomizedDocumentPagingTask implements IProcessResponse<CustomizedDocumentsResults> {

        @Override
        public void onPreExecute() {
            // do any thing before call back fires here
        }

        @Override
        public void processResponse(CustomizedDocumentsResults result) {
            if (result.Items != null) {
                mCollection.addAll(result.Items);
            }
            // The adapter is notified even when the page returned no Items.
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void processException(Exception exception) {
            // A failed page is retried: mPageIndex steps back, so the next load asks for that page
            // again.
            mPageIndex--;
            SavoExceptionHandler.handleException(exception);
        }
    }
}
