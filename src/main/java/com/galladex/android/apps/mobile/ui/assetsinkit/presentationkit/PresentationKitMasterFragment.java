/*
 * Loads the kit's assets from the database into documentsList during onCreate, and the list
 * adapter draws its rows from that list through getCount and getView. In normal mode a tap records
 * selectedItemPosition and passes the document to itemSelectListener. In the manage mode the same
 * tap instead adds the document to mSelectedDocumentsList or removes it, and onPrepareActionMode
 * works out which actions are visible and enabled from that list and the kit's type. Each editing
 * action changes documentsList first and then copies it into the kit before saving, so the rows,
 * the kit object and the stored kit keep one order. mIsInActionMode outlives a rebuild caused by a
 * configuration change, so initialize can start the mode again on the new view.
 */
package com.galladex.android.apps.mobile.ui.assetsinkit.presentationkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.AnalyticsDataFactory;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventActions;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventCategory;
import com.galladex.android.apps.mobile.analytics.AnalyticsServiceManager;
import com.galladex.android.apps.mobile.analytics.IAnalyticsDataModel;
import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.AssetKit;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.model.PresentationKit;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.ui.helper.SavoAlertDialogFragment;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.main.SlideOutMenuItemType;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterDetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterListFragment;
import com.galladex.android.apps.mobile.ui.view.listitems.AbstractListItem;
import com.galladex.android.apps.mobile.ui.view.listitems.SavoListItemFactory;
import com.galladex.android.apps.mobile.util.FileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Master list of the assets inside one of the user's presentation kits: a local kit the user made
 * (PresentationKit) or a recommended kit downloaded as a whole (RecommendedKit), both passed under
 * the "presentationKit" argument.
 * 
 * Selecting an asset shows it in the detail pane, and the detail's previous/next buttons step
 * through the list by switchItem. The "Manage" menu starts the Manage My Presentation Kit Mode as an
 * action mode: a local kit can be renamed or deleted, and its assets removed or moved up and down;
 * a downloaded recommended kit can only be deleted. Every change is saved at once and raises the
 * presentation kits refresh flag, so the kits list reloads.
 */
public class PresentationKitMasterFragment extends MasterListFragment<Document> implements AdapterView.OnItemClickListener {

	/**
	 * The argument under this key must be an AssetKit, or onCreate throws
	 * IllegalArgumentException.
	 */
	public static final String KEY_PRESENTATION_KIT = "presentationKit";

	/**
	 * Assets in the order shown, and the only source the adapter reads. selectedItemPosition, the
	 * list view's checked positions and getSingleSelectedPosition all index into it.
	 */
	private ArrayList<Document> documentsList = null;
	/**
	 * Kit shown on this screen. Edits change its name, Assets, AssetCount and updated date in
	 * place before it is saved.
	 */
	private AssetKit presentationKit = null;

	/**
	 * Position of the asset shown in the detail pane, -1 when none; switchItem moves from here.
	 */
	private int selectedItemPosition = -1;

	/**
	 * Set by the host and may be null. On tablets getManagePresentationKitModeListener falls back
	 * to the parent fragment when this is null.
	 */
	private IManagePresentationKitModeListener managePresentationKitModeListener;

	/**
	 * Non-null exactly while the Manage My Presentation Kit Mode is active; the click handler uses
	 * this null check to tell the manage mode from the normal mode.
	 */
	private ArrayList<Document> mSelectedDocumentsList;
	/**
	 * Running manage action mode, or null. It is also cleared when the mode ends only because of a
	 * configuration change.
	 */
	private ActionMode mActionMode;
	/**
	 * Set in onCreateActionMode and cleared only when the mode ends for a reason other than a
	 * configuration change. initActionMode reads it to start the mode again.
	 */
	private boolean mIsInActionMode;
	/**
	 * Points into the custom action-bar view and is replaced each time setCustomViewToActionMode
	 * inflates a new one.
	 */
	private TextView mTextViewCabSelectedItemCountText;
	private TextView mTextViewCabTitleText;
	/**
	 * Kept so onDestroyView can dismiss the rename dialog before the window it belongs to goes
	 * away.
	 */
	private AlertDialog mRenameKitDialog;

	public void setManagePresentationKitModeListener(IManagePresentationKitModeListener listener) {
		this.managePresentationKitModeListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		documentsList = new ArrayList<Document>();

		Bundle bundle = getArguments();
		// A missing bundle or missing key gives null here, which fails the instanceof check below
		// like a value of the wrong type.
		Serializable serializableKit = (bundle != null && bundle.containsKey(KEY_PRESENTATION_KIT))
				? bundle.getSerializable(KEY_PRESENTATION_KIT) : null;
		if (!(serializableKit instanceof AssetKit)) {
			throw new IllegalArgumentException("Bundle does not contain a presentation kit with key " + KEY_PRESENTATION_KIT);
		}
		// The cast holds because the check above rejects null and anything that is not an
		// AssetKit.
		presentationKit = (AssetKit) serializableKit;

		// Loading happens in onCreate, before any view exists, so getCount and update can rely on
		// documentsList already being filled.
		getAssetsInsidePresentationKitFromDatabase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base list view built by MasterListFragment, which holds masterListView.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		View retVal = view;

		if (SavoConf.isDeviceTablet) {
			// On tablets the base list view is wrapped inside the kit layout, as for recommended
			// kits. On phones the base view is returned as it is.
			retVal = inflater.inflate(R.layout.fragment_kit_items_list_master, null);
			// Inflating without a parent drops the root's layout params, so full-size params are
			// set here by hand.
			retVal.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			LinearLayout linearLayout = (LinearLayout) retVal.findViewById(R.id.layout_kit_items_list);
			linearLayout.addView(view);
		}

		return retVal;
	}

	@Override
	public void onDestroyView() {
		// The dialog belongs to the window of this view; it is not kept across a rebuild.
		if (mRenameKitDialog != null && mRenameKitDialog.isShowing()) {
			mRenameKitDialog.dismiss();
		}
		// Cleared so a later check never touches a dialog from a destroyed window.
		mRenameKitDialog = null;
		super.onDestroyView();
	}

	@Override
	protected void initialize() {
		masterListView.setAdapter(listAdapter);
		// Single choice fits the normal mode; onCreateActionMode switches to multiple choice and
		// onDestroyActionMode switches back.
		masterListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		masterListView.setOnItemClickListener(this);
		// Draws the rows and picks the content or empty view before any row is checked below.
		update();

		// The view is rebuilt after a configuration change, so the asset shown before is checked
		// again and a manage mode that was active is started again.
		if (selectedItemPosition >= 0 && selectedItemPosition < documentsList.size()) {
			masterListView.setItemChecked(selectedItemPosition, true);
		}
		// Does nothing unless mIsInActionMode was left true by a mode that ended through a
		// configuration change.
		initActionMode();
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.presentationKitMenuTitle);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_presentation_kit, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base class result is kept for every item except the manage item, which is always
		// reported as handled.
		boolean retVal = super.onOptionsItemSelected(item);

		if (item.getItemId() == R.id.menu_manage_presentation_kit) {
			startManagePresentationKitMode();
			retVal = true;
		}

		return retVal;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		if (mSelectedDocumentsList != null) {
			// In the manage mode a tap only marks or unmarks the asset for the mode's actions.
			Document document = documentsList.get(position);
			// contains and remove go by Document.equals, so a second tap on the same asset unmarks
			// it.
			if (mSelectedDocumentsList.contains(document)) {
				mSelectedDocumentsList.remove(document);
				masterListView.setItemChecked(position, false);
			} else {
				mSelectedDocumentsList.add(document);
				masterListView.setItemChecked(position, true);
			}
			// Runs onPrepareActionMode again so the marked count and the enabled actions follow
			// the new marks.
			mActionMode.invalidate();
		} else {
			AnalyticsEventCategory category = (presentationKit instanceof RecommendedKit) ? AnalyticsEventCategory.RECOMMENDED_KIT
					: AnalyticsEventCategory.DOCUMENT;
			// The event carries no label and a value of 0; only its category depends on the kit
			// type.
			IAnalyticsDataModel dataModel = AnalyticsDataFactory.createEventHit(category, AnalyticsEventActions.VIEWED_ASSET, null, 0L);
			AnalyticsServiceManager.getInstance().send(dataModel);

			selectItem(position);
		}
	}

	/**
	 * Shows the asset next to the one shown now, in the given direction
	 * (FullScreenSupportTabletFragment.SWITCH_TO_NEXT_ASSET or SWITCH_TO_PREVIOUS_ASSET). Nothing
	 * happens past either end of the list or while the kit is being managed.
	 * 
	 * @param direction offset from the asset shown now
	 */
	public void switchItem(int direction) {
		if (mSelectedDocumentsList != null) {
			return;
		}

		// With nothing shown yet, "next" opens the first asset.
		int position = selectedItemPosition + direction;
		// With five assets and the last one (position 4) shown, "next" gives 5, which fails this
		// bound, so nothing happens. From -1, "previous" gives -2 and is ignored too.
		if (position >= 0 && position < documentsList.size()) {
			selectItem(position);
			if (masterListView != null) {
				// Scrolling needs the view; when there is no view, only the position and the
				// listener are updated.
				masterListView.smoothScrollToPosition(position);
			}
		}
	}

	@Override
	protected int getCount() {
		return documentsList.size();
	}

	@Override
	protected View getView(int position, View convertView, ViewGroup parent) {
		IDownloadableItem item = documentsList.get(position);
		AbstractListItem listItem = null;

		// A local kit may hold both documents and customized documents, whose rows differ, so a
		// recycled row is reused only when it was made for an item of the same class.
		if (convertView instanceof AbstractListItem && item.getClass().equals(convertView.getTag())) {
			listItem = (AbstractListItem) convertView;
		}

		if (listItem == null) {
			// A new row is tagged with its item's class so the check above can tell whether it may
			// be recycled later.
			listItem = SavoListItemFactory.getListItemForType(item, getCurrentActivity());
			listItem.setTag(item.getClass());
		}

		listItem.configureForItem(item, SlideOutMenuItemType.UNKNOWN);

		return listItem;
	}

	/**
	 * Refreshes the count header, redraws the rows and chooses the content view or the empty
	 * message. Call it after every change to documentsList.
	 */
	private void update() {
		// The size picks the plural form and also fills the count into the text, so one asset
		// gives the singular header.
		String headerText = getResources().getQuantityString(R.plurals.search_items_header, documentsList.size(),
				documentsList.size());
		setItemCountText(headerText);
		listAdapter.notifyDataSetChanged();

		if (documentsList.size() > 0) {
			showView(MasterFragment.MasterViewType.MASTER_CONTENT_VIEW);
		} else {
			savoMessageView.showMessage(
					getResources().getString(R.string.assets_in_kit_no_assets_found_title),
					getResources().getString(R.string.assets_in_kit_no_assets_found_description),
					R.drawable.presentation_kits_blank);
			showView(MasterFragment.MasterViewType.MASTER_MESSAGE_VIEW);
		}
	}

	private void selectItem(int position) {
		// Stored before anything else so switchItem steps from this asset even when there is no
		// view or listener.
		selectedItemPosition = position;
		if (masterListView != null) {
			masterListView.setItemChecked(position, true);
		}

		if (itemSelectListener != null) {
			// The listener gets the document itself, taken from documentsList at this position.
			itemSelectListener.onMasterItemSelected(documentsList.get(position));
		}
	}

	private void getAssetsInsidePresentationKitFromDatabase() {
		ArrayList<Document> itemsList;

		// A downloaded recommended kit keeps its assets in the downloaded recommended kit store,
		// a local kit only references assets downloaded on their own.
		if (presentationKit instanceof RecommendedKit) {
			// Both queries use the kit's unique id; only the store they read differs.
			itemsList = new PresentationKitFacade().getAssetsInKit(getCurrentActivity(), presentationKit.getUniqueId());
		} else {
			itemsList = new PresentationKitFacade().getAssetsInLocalKit(getCurrentActivity(), presentationKit.getUniqueId());
		}

		// Cleared and refilled rather than replaced, so the list keeps being the same object. A
		// null result leaves the list empty, and update then shows the no-assets message.
		documentsList.clear();
		if (itemsList != null) {
			documentsList.addAll(itemsList);
		}
	}

	// region ******************************* Manage My Presentation Kit Mode *******************************

	private void startManagePresentationKitMode() {
		// The mode is entered only once; the menu item is hidden under the action mode anyway.
		if (mSelectedDocumentsList == null) {
			// An empty list that is not null marks the mode as active before any asset is marked.
			mSelectedDocumentsList = new ArrayList<Document>();
			// Clears the check left by the normal-mode selection so it is not taken for a marked
			// asset.
			deselectListItemsView();
			mActionMode = getCurrentActivity().startActionMode(new ManagePresentationKitActionModeCallback());
			// Must come after startActionMode, because setCustomViewToActionMode sets the view on
			// mActionMode.
			setCustomViewToActionMode();
		}
	}

	/**
	 * Restarts the manage mode if it was active when the view was rebuilt, keeping the marked
	 * assets.
	 */
	private void initActionMode() {
		if (mIsInActionMode) {
			// The copy is taken before finish() because ending a mode outside a configuration
			// change clears and nulls mSelectedDocumentsList in onDestroyActionMode.
			ArrayList<Document> selectedItems = (mSelectedDocumentsList != null) ? new ArrayList<Document>(mSelectedDocumentsList)
					: new ArrayList<Document>();
			if (mActionMode != null) {
				mActionMode.finish();
			}
			mSelectedDocumentsList = selectedItems;
			mActionMode = getCurrentActivity().startActionMode(new ManagePresentationKitActionModeCallback());
			setCustomViewToActionMode();
			for (Document document : mSelectedDocumentsList) {
				// Marks are matched by equals. An asset that is no longer in the kit gives -1 and
				// is skipped, although it stays in the marked list.
				int position = documentsList.indexOf(document);
				if (position >= 0) {
					masterListView.setItemChecked(position, true);
				}
			}
			// Brings the enabled actions and the count text in line with the restored marks.
			mActionMode.invalidate();
		}
	}

	private void setCustomViewToActionMode() {
		// A new custom view each time, so the title shows the kit's current name.
		View view = LayoutInflater.from(getCurrentActivity()).inflate(R.layout.view_contextual_action_bar, null);
		mTextViewCabSelectedItemCountText = (TextView) view.findViewById(R.id.text_view_cab_selected_item_count);
		mTextViewCabTitleText = (TextView) view.findViewById(R.id.text_view_cab_title);
		if (mTextViewCabTitleText != null) {
			mTextViewCabTitleText.setText(presentationKit.Name);
		}
		mActionMode.setCustomView(view);
	}

	private void deselectListItemsView() {
		masterListView.clearChoices();
		// After clearChoices each position is also set unchecked one by one, so no row keeps a
		// checked state.
		for (int i = 0; i < masterListView.getCount(); i++) {
			masterListView.setItemChecked(i, false);
		}
	}

	/**
	 * The detail pane only exists on tablets, so the host is told of the mode only there; on
	 * phones the detail replaces the list, and the host's feedback would replace it too.
	 */
	private IManagePresentationKitModeListener getManagePresentationKitModeListener() {
		if (!SavoConf.isDeviceTablet) {
			return null;
		}
		// A master restored by the fragment manager has lost the listener set by its host; the
		// host is then its parent.
		if (managePresentationKitModeListener == null && getParentFragment() instanceof IManagePresentationKitModeListener) {
			managePresentationKitModeListener = (IManagePresentationKitModeListener) getParentFragment();
		}
		return managePresentationKitModeListener;
	}

	private boolean isLocalPresentationKit() {
		// Only a PresentationKit counts as local. Any other AssetKit, a RecommendedKit included,
		// gets only the delete action.
		return presentationKit instanceof PresentationKit;
	}

	/**
	 * Position of the only marked asset, or -1 unless exactly one asset is marked.
	 */
	private int getSingleSelectedPosition() {
		if (mSelectedDocumentsList != null && mSelectedDocumentsList.size() == 1) {
			// indexOf gives -1 if the marked asset is no longer in documentsList, and the move
			// actions are then disabled.
			return documentsList.indexOf(mSelectedDocumentsList.get(0));
		}
		return -1;
	}

	private void setActionItemState(MenuItem menuItem, boolean visible, boolean enable) {
		if (menuItem != null) {
			menuItem.setVisible(visible);
			menuItem.setEnabled(enable);
		}
	}

	/**
	 * Callback of the manage action mode. Its methods read and change the fragment's selection,
	 * list and mode fields directly.
	 */
	private class ManagePresentationKitActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Set first, so a rebuild at any later point in the mode restarts it through
			// initActionMode.
			mIsInActionMode = true;
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu_manage_presentation_kit_action, menu);
			// Multiple choice lets several rows stay checked while assets are marked.
			masterListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			IManagePresentationKitModeListener listener = getManagePresentationKitModeListener();
			if (listener != null) {
				listener.onManagePresentationKitModeActivated();
			}
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// A downloaded recommended kit belongs to the site: it can only be deleted as a whole.
			boolean isLocalKit = isLocalPresentationKit();
			int selectedCount = mSelectedDocumentsList.size();
			int singleSelectedPosition = getSingleSelectedPosition();

			setActionItemState(menu.findItem(R.id.menu_rename_presentation_kit), isLocalKit, true);
			setActionItemState(menu.findItem(R.id.menu_remove_assets_from_presentation_kit), isLocalKit, selectedCount > 0);
			// With three assets and only position 2 marked, "up" is enabled (2 > 0) and "down" is
			// disabled (2 < 2 fails). With two assets marked, both are disabled because the
			// position is -1.
			setActionItemState(menu.findItem(R.id.menu_move_asset_up_in_presentation_kit), isLocalKit, singleSelectedPosition > 0);
			setActionItemState(menu.findItem(R.id.menu_move_asset_down_in_presentation_kit), isLocalKit,
					singleSelectedPosition >= 0 && singleSelectedPosition < documentsList.size() - 1);
			// Delete is the one action shown and enabled for every kit type and any number of
			// marks.
			setActionItemState(menu.findItem(R.id.menu_delete_presentation_kit), true, true);

			if (mTextViewCabSelectedItemCountText != null) {
				mTextViewCabSelectedItemCountText.setText(String.format(getResources().getString(R.string.contextual_action_bar_selected_item_count_text),
						selectedCount));
			}
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			int itemId = item.getItemId();
			if (itemId == R.id.menu_rename_presentation_kit) {
				showRenamePresentationKitDialog();
				return true;
			} else if (itemId == R.id.menu_remove_assets_from_presentation_kit) {
				removeSelectedAssetsFromPresentationKit();
				return true;
			} else if (itemId == R.id.menu_move_asset_up_in_presentation_kit) {
				moveSelectedAsset(-1);
				return true;
			} else if (itemId == R.id.menu_move_asset_down_in_presentation_kit) {
				moveSelectedAsset(1);
				return true;
			} else if (itemId == R.id.menu_delete_presentation_kit) {
				showDialogToDeletePresentationKit();
				return true;
			}
			// False leaves an unknown item to other handlers.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			Activity activity = getCurrentActivity();
			// isChangingConfigurations tells a rebuild apart from the user closing the mode, so
			// the marks survive only the first.
			if (activity != null && activity.isChangingConfigurations()) {
				// The mode only ends because the activity is rebuilt; initialize() starts it again
				// on the new view with the same marked assets.
				mActionMode = null;
				return;
			}

			mIsInActionMode = false;
			// Dropping the list to null is what marks the end of the manage mode for the click
			// handler.
			mSelectedDocumentsList.clear();
			mSelectedDocumentsList = null;
			// Clears the manage-mode checks before choice mode goes back to single, so no leftover
			// marks stay checked.
			deselectListItemsView();
			masterListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// The host shows its empty feedback again, so no asset is shown any more.
			selectedItemPosition = -1;
			// Redraws the rows without the manage-mode checks.
			listAdapter.notifyDataSetChanged();
			// Cleared before the listener runs, so nothing reached from there finishes this mode a
			// second time.
			mActionMode = null;

			IManagePresentationKitModeListener listener = getManagePresentationKitModeListener();
			if (listener != null) {
				listener.onManagePresentationKitModeDeactivated();
			}
		}
	}

	private void showRenamePresentationKitDialog() {
		final Context context = getCurrentActivity();
		final EditText kitNameEditText = new EditText(context);
		kitNameEditText.setId(R.id.rename_kit_name);
		kitNameEditText.setSingleLine(true);
		// Plain single-line text in which each sentence starts with a capital.
		kitNameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		kitNameEditText.setHint(R.string.kit_name_hint);
		kitNameEditText.setText(presentationKit.Name);
		// The current name starts selected, so typing replaces it.
		kitNameEditText.selectAll();

		// 16 dp turned into pixels: with density 2 this gives 32 px at the sides and 16 px on top.
		int padding = (int) (getResources().getDisplayMetrics().density * 16);
		LinearLayout dialogBody = new LinearLayout(context);
		dialogBody.setPadding(padding, padding / 2, padding, 0);
		dialogBody.addView(kitNameEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Names are compared against the other local kits, as when a kit is created.
		final ArrayList<PresentationKit> localKits = new PresentationKitFacade().getAllLocalPresentationKits(context);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.rename);
		builder.setView(dialogBody);
		builder.setPositiveButton(R.string.dialog_botton_text_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The trimmed name goes to renamePresentationKit, which ignores an empty or
				// unchanged name.
				renamePresentationKit(kitNameEditText.getText().toString().trim());
			}
		});
		builder.setNegativeButton(R.string.dialog_button_text_cancel, null);
		// Kept in the field so onDestroyView can dismiss it.
		mRenameKitDialog = builder.create();
		mRenameKitDialog.show();

		// Taken after show(), because the dialog sets up its buttons only when it is shown.
		final Button okButton = mRenameKitDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// The check runs only after an edit. The starting text is this kit's own name, which
		// isNameOfAnotherKit skips, so OK starts enabled.
		kitNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String newName = s.toString().trim();
				boolean nameExists = isNameOfAnotherKit(localKits, newName);
				kitNameEditText.setError(nameExists ? getResources().getString(R.string.duplicate_kit_name_error) : null);
				if (okButton != null) {
					// "  " trims to an empty name and disables OK, and so does an exact match with
					// another kit's name.
					okButton.setEnabled(!newName.isEmpty() && !nameExists);
				}
			}
		});
	}

	/**
	 * Case-sensitive exact match against every local kit except this one, found through equals. A
	 * null list means no clash.
	 */
	private boolean isNameOfAnotherKit(ArrayList<PresentationKit> localKits, String name) {
		if (localKits != null) {
			for (PresentationKit kit : localKits) {
				if (!kit.equals(presentationKit) && kit.getName() != null && kit.getName().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	private void renamePresentationKit(String newName) {
		// An empty name or one equal to the current Name changes nothing and saves nothing.
		if (newName.isEmpty() || newName.equals(presentationKit.Name)) {
			return;
		}

		presentationKit.setName(newName);
		presentationKit.setUpdatedDate(new Date());
		// Saving also raises the refresh flag, so the kits list shows the new name.
		savePresentationKit();

		if (mTextViewCabTitleText != null) {
			mTextViewCabTitleText.setText(newName);
		}
		// When the parent is a MasterDetailFragment, its action-bar title gets the new name with
		// no subtitle.
		Fragment parentFragment = getParentFragment();
		if (parentFragment instanceof MasterDetailFragment) {
			((MasterDetailFragment) parentFragment).setActionBarCustomTitleAndSubtitle(newName, null);
		}
	}

	private void removeSelectedAssetsFromPresentationKit() {
		if (mSelectedDocumentsList == null || mSelectedDocumentsList.isEmpty()) {
			return;
		}

		// A copy, because mSelectedDocumentsList is cleared below while these assets still have to
		// be removed from documentsList.
		ArrayList<Document> assetsToRemove = new ArrayList<Document>(mSelectedDocumentsList);
		ArrayList<String> assetIds = new ArrayList<String>();
		for (Document document : assetsToRemove) {
			assetIds.add(document.getId());
		}

		// Only the kit's references go; the documents stay downloaded.
		boolean removed = new PresentationKitFacade().deleteAssetsFromLocalPresentationKit(getCurrentActivity(),
				presentationKit.getUniqueId(), assetIds);
		// The assets leave the screen whatever the facade returns. Only when it reports a removal
		// does the kit get a new date and a save.
		documentsList.removeAll(assetsToRemove);
		if (removed) {
			presentationKit.setUpdatedDate(new Date());
			savePresentationKit();
		}

		// The marks are cleared but the mode stays open, so more edits can follow.
		mSelectedDocumentsList.clear();
		deselectListItemsView();
		update();
		mActionMode.invalidate();
	}

	/**
	 * Moves the only marked asset by offset places and stores the new order.
	 */
	private void moveSelectedAsset(int offset) {
		// With four assets and position 1 marked, -1 moves it to 0. With position 3 marked, +1
		// gives 4, which fails the bound below, so nothing moves.
		int from = getSingleSelectedPosition();
		int to = from + offset;
		if (from < 0 || to < 0 || to >= documentsList.size()) {
			return;
		}

		Document document = documentsList.remove(from);
		documentsList.add(to, document);
		// The check follows the asset. The marked list still holds the same document, so
		// getSingleSelectedPosition now returns the new position.
		masterListView.setItemChecked(from, false);
		masterListView.setItemChecked(to, true);

		// The kit carries the new order into reorderAssetsInLocalPresentationKit. The cast holds
		// because the move actions are shown only for local kits.
		presentationKit.Assets = new ArrayList<Document>(documentsList);
		new PresentationKitFacade().reorderAssetsInLocalPresentationKit(getCurrentActivity(), (PresentationKit) presentationKit);
		presentationKit.setUpdatedDate(new Date());
		savePresentationKit();

		listAdapter.notifyDataSetChanged();
		masterListView.smoothScrollToPosition(to);
		mActionMode.invalidate();
	}

	/**
	 * Saves the kit with the assets as listed here and tells the kits list to reload.
	 */
	private void savePresentationKit() {
		Context context = getCurrentActivity();
		// Assets and AssetCount are always taken from documentsList, so the stored kit matches
		// what the screen shows.
		presentationKit.Assets = new ArrayList<Document>(documentsList);
		presentationKit.AssetCount = documentsList.size();
		new PresentationKitFacade().addOrUpdatePresentationKit(context, presentationKit);
		// The flag tells the kits list to reload, because names, counts and dates may have
		// changed.
		new SavoPreferences(context).setPresentationKitsRefreshFlag(true);
	}

	private void showDialogToDeletePresentationKit() {
		SavoAlertDialogFragment.SavoDialogFragmentBuilder confirmationDialog = new SavoAlertDialogFragment.SavoDialogFragmentBuilder(getCurrentActivity());
		Resources resources = getResources();
		confirmationDialog.setTitle(resources.getString(R.string.delete_kit));
		// The kit's name is formatted into the confirmation message.
		confirmationDialog.setMessage(String.format(resources.getString(R.string.delete_kit_dialog_message), presentationKit.Name));
		confirmationDialog.setPositiveButton(resources.getString(R.string.delete_kit), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deletePresentationKit();
			}
		});
		confirmationDialog.setNegativeButton(resources.getString(R.string.dialog_button_text_cancel), null);

		// Shown through the fragment manager with no tag; nothing happens until the positive
		// button calls deletePresentationKit.
		confirmationDialog.create().show(getFragmentManager(), null);
	}

	/**
	 * Deletes the kit and closes the kit screen. A downloaded recommended kit also leaves the
	 * downloads, with its files.
	 */
	private void deletePresentationKit() {
		Activity activity = getCurrentActivity();

		if (presentationKit instanceof RecommendedKit) {
			DownloadedItemsFacade downloadedItemsFacade = new DownloadedItemsFacade();
			// Read before the delete so the entry's cached file location is still known.
			IDownloadableItem downloadedKit = downloadedItemsFacade.getDownloadedItem(activity, presentationKit.getId());
			// Removes the download entry, which deletes the kit and its assets as well.
			downloadedItemsFacade.deleteDownloadedItem(activity, presentationKit.getId());
			if (downloadedKit != null && downloadedKit.getCachedFileLocation() != null) {
				ArrayList<File> kitFiles = new ArrayList<File>();
				kitFiles.add(new File(downloadedKit.getCachedFileLocation()));
				// The files at the cached location are deleted in the background; the code goes on
				// without waiting.
				FileUtil.deleteFilesRecursiveAsync(kitFiles);
			}
		}
		// Also the only step for a local kit; for a recommended kit it finds nothing left unless
		// the kit had no download entry.
		new PresentationKitFacade().deletePresentationKit(activity, presentationKit.getUniqueId());
		// Raised for both kit types so the kits list drops the deleted kit.
		new SavoPreferences(activity).setPresentationKitsRefreshFlag(true);

		if (mActionMode != null) {
			// The mode is finished before the activity, so onDestroyActionMode still runs its
			// clean-up and notifies the listener.
			mActionMode.finish();
		}
		activity.finish();
	}

	// endregion
}
